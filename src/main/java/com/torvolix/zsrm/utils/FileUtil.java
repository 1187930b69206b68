/*
 * Measures and clears cache directories. getFolderSize walks a tree and sums file lengths.
 * getFormatSize turns a byte count into a B, KB, MB or GB string with one decimal. Each of the
 * three clean methods hands a directory to a recursive delete that empties it but keeps the
 * directory itself.
 */
package com.torvolix.zsrm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计与清理
 */
public class FileUtil {

    /**
     * 文件夹（含子文件夹）大小，单位字节
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // A null or missing path counts as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        File[] files = file.listFiles();
        // listFiles returns null when a directory cannot be read, so such a directory adds
        // nothing.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 格式化大小，如 512B、12.3KB、1.2MB
     */
    public static String getFormatSize(double size) {
        // 1536 bytes gives kb 1.5, which is not below 1, and mb below 1, so the result is 1.5KB;
        // 500 bytes gives 500B with no decimals.
        double kb = size / 1024;
        if (kb < 1) {
            return (long) size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", gb);
    }

    /**
     * 清除 /data/data/包名/cache 下的内容
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除外部存储上的应用缓存（/Android/data/包名/cache）
     */
    public static void cleanExternalCache(Context context) {
        // External cache is only touched when storage is mounted; otherwise nothing is deleted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清除自定义目录下的内容
     */
    public static void cleanCustomCache(String filePath) {
        // The path is wrapped as is, and a path that is not a directory is ignored.
        deleteFilesByDirectory(new File(filePath));
    }

    /**
     * 删除目录下的所有文件和子目录，保留目录本身
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because File.delete only removes empty
                // directories.
                deleteFilesByDirectory(f);
            }
            // The boolean result is ignored, so a file that cannot be deleted stays without any
            // report.
            f.delete();
        }
    }
}
