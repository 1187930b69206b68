/*
 * Collects feedback text and an optional contact string, then submits them with the stored session
 * id through UserUtil.fanKui. The reply arrives on a handler that holds the activity only weakly
 * and forwards the message to handlerBack. There, what 108 with status 1 shows a thank-you toast
 * and closes the screen. Touches on empty space hide the keyboard, and page start and end are
 * reported to the analytics agent in onResume and onPause.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FankuiActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "FankuiActivity";
    private ImageView imgBack;
    private EditText etContent, etLianXi;
    private SharedPreferences sp;
    private MyDialog mDialog;
    private InputMethodManager inputMethodManager;

    /**
     * Static handler class that holds the activity weakly, so queued messages do not keep a
     * finished activity in memory.
     */
    private Handler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        initView();
        initData();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_back_fka);
        imgBack.setOnClickListener(this);

        etContent = (EditText) findViewById(R.id.et_content_fka);

        etLianXi = (EditText) findViewById(R.id.et_lianxi_fka);

    }

    private void initData() {
        sp = SharedPrefsUtil.getInstance(this, "userInfo");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mDialog = new MyDialog(this);
    }

    @Override
    public void onClick(View v) {
        String contentStr = etContent.getText().toString().trim();
        String lianXiStr = etLianXi.getText().toString().trim();
        switch (v.getId()) {
            case R.id.img_back_fka:
                finish();
                break;
            case R.id.bt_commit_fka:
                // Blank feedback after trimming sends nothing; the contact field may be empty.
                if ("".equals(contentStr) || contentStr.trim().equals("")) {
                    MyToast.toast(this, "请您先填写您的反馈意见后再提交");
                } else {
                    // =============正在提交反馈=========================================
                    mDialog.loadDialog("正在提交反馈");
                    String sessionId = sp.getString("sessionid", "");
                    UserUtil.fanKui(sessionId, contentStr, lianXiStr, handler);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called only for touches no view consumed. On ACTION_DOWN it hides the soft keyboard if a
        // focused view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void handlerBack(Message msg) {
        String json = "";
        // A null payload leaves json empty, so the JSONObject constructor throws. The catch only
        // prints the stack trace, so no toast appears, although the dialog has already been
        // removed.
        if (msg.obj != null) {
            json = msg.obj.toString();
        }


        switch (msg.what) {

            case 108:
                mDialog.removeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        MyToast.toast(this, "反馈提交成功,谢谢您的宝贵意见");
                        finish();
                    } else {
                        MyToast.toast(this, "啊偶，提交失败了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<FankuiActivity> mWeakReference;
        public MyHandler(FankuiActivity activity) {
            mWeakReference = new WeakReference<FankuiActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FankuiActivity activity = mWeakReference.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity != null) {
                activity.handlerBack(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Clearing here, as well as in onDestroy, discards any message still queued when the
        // screen goes to the background, including a pending submit result.
        handler.removeCallbacksAndMessages(null);
    }
}
