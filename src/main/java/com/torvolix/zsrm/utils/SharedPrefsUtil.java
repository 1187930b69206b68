/*
 * Redirects where a Context stores its preference files: reflection overwrites the preferences
 * directory field on the base context, and the named file is then opened there. Index 0 selects
 * App.UserInfo and any other index selects App.outDir. The change stays on the base context, so
 * the directory used by later lookups depends on which overload ran last.
 */
package com.torvolix.zsrm.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;

/**
 *
 * 用于把xml文件存至本地特定目录的工具类
 *
 *
 */
public class SharedPrefsUtil {
    private static SharedPrefsUtil SPU = new SharedPrefsUtil();

    private SharedPrefsUtil() {

    }

    /**
     * changedir reads no instance state, so SPU and SPU1 behave alike.
     */
    private static SharedPrefsUtil SPU1 = new SharedPrefsUtil();

    public static SharedPreferences getInstance(Context context, String spName) {

        SPU.changedir(context, 0);
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);

    }

    public static SharedPreferences getInstance(Context context, String spName, int index) {
        SPU1.changedir(context, index);
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    private void changedir(Context context, int index) {
        try {
            // Works only when the passed context is a ContextWrapper. If a field lookup or write
            // fails, the exception is printed and the file is opened in whatever directory the
            // context was already using.
            Field field = ContextWrapper.class.getDeclaredField("mBase");
            field.setAccessible(true);
            Object obj = field.get(context);
            field = obj.getClass().getDeclaredField("mPreferencesDir");
            field.setAccessible(true);
            File file;
            if (index == 0) {
                file = new File(App.UserInfo);

            } else {
                file = new File(App.outDir);
            }
            field.set(obj, file);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
