/*
 * Debug-only logging: when App.DEBUG is set, i writes to Logcat and appends the same "tag: msg"
 * line to log.txt. appendLog is synchronized, so lines written at the same time don't interleave.
 */
package com.torvolix.zsrm.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 调试日志：DEBUG 模式下输出到 Logcat，并追加到 App.UserInfo/log.txt（供调试页上传）
 */
public class PrintUtil {

    public static void i(String tag, String msg) {
        if (!App.DEBUG) {
            return;
        }
        Log.i(tag, msg);
        appendLog(tag + ": " + msg + "\n");
    }

    /**
     * 追加到 App.UserInfo/log.txt，成功返回 true
     */
    static synchronized boolean appendLog(String text) {
        // Append mode keeps earlier lines, and try-with-resources closes the file even if write
        // throws.
        try (FileWriter writer = new FileWriter(App.UserInfo + "log.txt", true)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
