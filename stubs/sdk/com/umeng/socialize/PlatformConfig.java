// Stand-in for the share SDK's PlatformConfig: the static setters take the app keys of each
// platform. Nothing signs in or shares with them, so they are not kept. Not the real SDK.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }

    public static void setSinaWeibo(String key, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }
}
