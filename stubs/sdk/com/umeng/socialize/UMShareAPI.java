// Stand-in for the share SDK's UMShareAPI: sign-in with another app. No such app is reached, so
// getPlatformInfo answers onError("未安装") on the main thread, as a phone without those apps does,
// unless a test has set a profile for the platform with setTestProfile; then it answers
// onComplete with that profile. Not the real SDK.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    // The action number the real SDK reports for a profile request.
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> testProfiles = new HashMap<>();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Only tests call this: the profile a later sign-in with that platform answers (keys as the
     * real SDK gives them, e.g. openid, screen_name, profile_image_url). null removes it.
     */
    public static synchronized void setTestProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        testProfiles.put(platform, profile);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile;
        synchronized (UMShareAPI.class) {
            profile = testProfiles.get(platform);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable("未安装"));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
