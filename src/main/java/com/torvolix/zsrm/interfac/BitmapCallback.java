/*
 * Callback that hands a Bitmap to its implementer through one method.
 */
package com.torvolix.zsrm.interfac;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void getBitmap(Bitmap bitmap);
}
