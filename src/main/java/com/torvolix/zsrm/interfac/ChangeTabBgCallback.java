/*
 * Single-method callback asking the implementer to change a tab background.
 */
package com.torvolix.zsrm.interfac;

public interface ChangeTabBgCallback {
    void changeTabBackground();
}
