// Stand-in for the share SDK's Config: the two static settings the app writes. Not the real SDK.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
    public static String REDIRECT_URL;
}
