/*
 * Shows a short toast with the given message through the caller's context.
 */
package com.torvolix.zsrm.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class MyToast {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
