/*
 * Holds app-wide state in public static fields that are filled in elsewhere at startup: context,
 * paths, channel and site data, device and package details, and navigation JSON. It also offers a
 * few static helpers. parseSignature reads a certificate and returns the hex SHA-1 of its
 * encoding. MD5.getMD5 hashes a string's UTF-8 bytes. Both share toHex for lowercase two-digit hex
 * output.
 */
package com.torvolix.zsrm.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 全局静态信息：路径、设备信息、版本信息等，由 MyApplication 初始化
 */
public class App {
    public static Context context;
    /**
     * When true, the helpers here and in NetUtil print the stack traces of exceptions they catch.
     */
    public static boolean DEBUG = false;

    // 路径
    public static String CacheDir;
    public static String UserInfo;
    public static String outDir;

    // 渠道与站点
    public static String UUID;
    public static String channelString;
    public static String SITECODE;

    // 更新包下载地址（分享应用时也用它）
    public static String ApkUrl = "";

    public static boolean AutoPlayDialog = false;
    public static boolean isOpenMainActivity = false;
    // 导航数据
    public static JSONObject obj;

    // 设备信息
    public static String deviceid;
    public static String tel;
    public static String imei;
    public static String imsi;
    public static String mis;
    public static String operator;
    public static int Mobilenettype;

    // 包信息
    public static String versionName;
    public static int versionCode;
    public static String packageNames;
    public static String S_size;
    public static String signNumber;

    /**
     * 签名证书的 SHA-1 摘要（十六进制），解析失败返回空串
     */
    public static String parseSignature(byte[] signature) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The digest covers the certificate's encoded form and gives 40 hex characters.
            return toHex(digest.digest(cert.getEncoded()));
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating to round; 14sp at scaledDensity 3.25 is 45.5, which becomes
        // 46.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 显示给用户的版本号
     */
    public static String getVersion() {
        return versionName;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps negative bytes to 0–255, so -1 prints as ff; %02x keeps the
            // leading zero, so 5 prints as 05.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static class MD5 {
        /**
         * 字符串的 MD5（32 位小写十六进制），用作缓存文件名
         */
        public static String getMD5(String str) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                return toHex(digest.digest(str.getBytes("UTF-8")));
            } catch (Exception e) {
                // Wrapped as unchecked because MD5 and UTF-8 are required on every Java platform;
                // the result is 32 hex characters.
                throw new RuntimeException(e);
            }
        }
    }
}
