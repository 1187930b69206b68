// Stand-in for the share SDK's PlatformConfig: the static setters store the app keys of each
// platform. Nothing signs in or shares with them. Not the real SDK.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId;
    private static String weixinSecret;
    private static String sinaKey;
    private static String sinaSecret;
    private static String qqId;
    private static String qqKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setSinaWeibo(String key, String secret) {
        sinaKey = key;
        sinaSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }
}
