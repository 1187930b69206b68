// Stand-in for the umeng WeChat adapter's WXCallbackActivity: WeChat's callback screen. No
// WeChat reply ever comes, so it finishes at once. Not the real SDK.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
