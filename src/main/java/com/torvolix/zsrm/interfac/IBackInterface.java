/*
 * Callback through which a Fragment is handed to the implementer as the selected one.
 */
package com.torvolix.zsrm.interfac;

import android.support.v4.app.Fragment;

public interface IBackInterface {
    void setSelectedFragment(Fragment fragment);
}
