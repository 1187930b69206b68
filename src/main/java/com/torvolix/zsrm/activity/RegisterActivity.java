/*
 * Registration screen: the user enters a phone number, requests a verification code, sets a
 * password twice and submits once a chain of local checks passes. The code request and the
 * registration request go through UserUtil with this activity's handler. Replies come back as
 * Message objects, and handlerBack dispatches them by their what value. A background thread runs
 * the 30-second resend countdown and signals the handler when it ends. A successful registration
 * is saved to the "userInfo" preferences, a MessageNumService is started and the screen closes.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.service.MessageNumService;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.HttpUrls;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag passed to PrintUtil and used only in handlerBack.
     */
    private static final String TAG = "RegisterActivity";

    private EditText phoneNumber;
    private EditText yanZhengMa;
    private EditText password;
    private EditText rePassword;

    private TextView xieyiTv;
    private TextView skipTv;

    /**
     * These four copies are refreshed from the EditTexts at the start of every onClick, whichever
     * view was clicked.
     */
    private String phoneNumberStr = "";
    private String yanZhengMaStr = "";
    private String passwordStr = "";
    private String rePasswordStr = "";

    private TextView huoQuYanZheng;

    /**
     * Gate for registering: onClick sets it when the phone number is legal, and a 104 message sets
     * it from the reply's status.
     */
    private boolean isYZFlag = false;

    private MyDialog mDialog;

    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    /**
     * True when a new countdown may start; delayHuoQu clears it and the RUNNABLE_CODE message sets
     * it again.
     */
    private boolean isRunHuoQu = true;

    /**
     * what value the countdown thread sends when the remaining seconds reach zero.
     */
    private static final int RUNNABLE_CODE = 97;

    /**
     * Seconds left before the code can be requested again. The countdown thread decrements it, and
     * RUNNABLE_CODE resets it to 30 for the next run.
     */
    private int yanZhengDelay = 30;

    private InputMethodManager inputMethodManager;

    private CheckBox xieyi = null;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage and handlerBack
     * also run there.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so pending messages do not keep a finished
     * activity reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RegisterActivity> mWeakReference;

        public MyHandler(RegisterActivity activity) {
            mWeakReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the activity has been collected are dropped.
            if (mWeakReference.get() != null) {
                mWeakReference.get().handlerBack(msg);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The activity registers with the application first. When the application's normal flag is
        // false it asks for a restart, but setup below still runs.
        MyApplication app = (MyApplication) getApplication();
        app.addActivity(this);

        if (!app.normal) {
            app.restartApp();
        }

        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        yanZhengMa = (EditText) findViewById(R.id.et_yanzhengma);
        password = (EditText) findViewById(R.id.et_password);
        rePassword = (EditText) findViewById(R.id.et_repassword);
        huoQuYanZheng = (TextView) findViewById(R.id.tv_hqyzm);

        // Starts checked, so the agreement check in the register branch passes unless the user
        // unticks it.
        xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
        xieyi.setText("我已阅读并同意");
        xieyi.setChecked(true);

        xieyiTv = (TextView) findViewById(R.id.tv_xieyi_ra);
        xieyiTv.setOnClickListener(this);

        skipTv = (TextView) findViewById(R.id.tv_has_login_ar);
        skipTv.setOnClickListener(this);
        skipTv.setVisibility(View.VISIBLE);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The preferences editor is kept as a field because handlerBack writes the login data
        // through it.
        sp = SharedPrefsUtil.getInstance(RegisterActivity.this, "userInfo");
        spEditor = sp.edit();
        mDialog = new MyDialog(this);

        // 获取输入法管理器
        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // The password and phone checks are evaluated on every click, including clicks that only
        // close the screen.
        phoneNumberStr = phoneNumber.getText().toString();
        passwordStr = password.getText().toString();
        rePasswordStr = rePassword.getText().toString();
        yanZhengMaStr = yanZhengMa.getText().toString();

        boolean pdFlag = NetUtil.isPassword(passwordStr);
        boolean yzFlag = NetUtil.isChinaPhoneLegal(phoneNumberStr);

        // A legal number only sets the flag here and never clears it; only a 104 message can set
        // it back to false.
        if (yzFlag) {
            isYZFlag = true;
        }

        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_has_login_ar:

                finish();
                break;
            case R.id.tv_hqyzm:
                // 关闭输入法
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // An empty number and a malformed number get different toasts, and neither sends a
                // request.
                if (phoneNumberStr.equals("")) {
                    MyToast.toast(this, "请输入手机号");
                    return;
                }

                if (yzFlag) {
                    // The countdown starts before the code is requested. The button also stops
                    // being clickable while the countdown runs, so it cannot be pressed twice.
                    delayHuoQu(isRunHuoQu);
                    UserUtil.huoQuCode(phoneNumberStr, handler);
                } else {
                    MyToast.toast(this, "请输入正确的手机号");
                }

                break;
            case R.id.bt_register_find:
                // 关闭输入法
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The checks run in this order, and the first one that fails shows its toast:
                // verified phone, non-empty code, length of at least 8, matching repeat,
                // NetUtil.isPassword, agreement ticked. For example, "abc12345" with a repeat of
                // "abc12346" passes the length check but stops at the mismatch.
                if (isYZFlag) {
                    if (!"".equals(yanZhengMaStr)) {
                        if (passwordStr.length() >= 8) {
                            if (passwordStr.equals(rePasswordStr)) {
                                if (pdFlag) {
                                    if (xieyi.isChecked()) {
                                        // The loading dialog shown here is removed at the start of
                                        // the 101 branch in handlerBack.
                                        mDialog.loadDialog("执行注册中");
                                        UserUtil.nativeRegister(passwordStr, rePasswordStr, phoneNumberStr, yanZhengMaStr, handler);
                                    } else {
                                        MyToast.toast(this, "同意“用户协议”后方可注册");
                                    }
                                } else {
                                    MyToast.toast(this, "密码只能由数字和字母组合");
                                }
                            } else {
                                MyToast.toast(this, "两次密码输入不一致");
                            }
                        } else {
                            MyToast.toast(this, "密码长度不得小于8个字符");
                        }
                    } else {
                        MyToast.toast(this, "请填写验证码");
                    }
                } else {
                    MyToast.toast(this, "请在手机号码验证后执行注册");
                }
                break;
            case R.id.tv_xieyi_ra:

                // Opens the agreement page in NavigationDetailActivity, which receives the page
                // address and title as the extras "url" and "title".
                Intent intent = new Intent(this, NavigationDetailActivity.class);
                intent.putExtra("url", HttpUrls.XIEYI_URL);
                intent.putExtra("title", "用户协议");
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down that reaches the activity outside a widget hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 自动获取验证码延时处理
     */
    private void delayHuoQu(boolean isHuoQu) {

        // The countdown runs only when isHuoQu is true. The background thread posts the label text
        // to the UI thread, sleeps one second and decrements the counter. Starting from 30, that
        // gives about 30 one-second steps before it signals the handler.
        if (isHuoQu) {

            isRunHuoQu = false;

            huoQuYanZheng.setClickable(false);
            // 半透明的灰色
            huoQuYanZheng.setTextColor(0x66666666);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    while (yanZhengDelay >= 0) {

                        // At zero the thread does not touch the view itself; it sends
                        // RUNNABLE_CODE so the reset happens on the handler's thread.
                        if (yanZhengDelay == 0) {
                            handler.sendEmptyMessage(RUNNABLE_CODE);
                            break;
                        }

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                huoQuYanZheng.setText(yanZhengDelay + "s后重新获取");

                            }
                        });

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        yanZhengDelay--;

                    }

                }

            }).start();

        }

    }

    /**
     * handler回调
     */
    public void handlerBack(Message msg) {
        // With no msg.obj, json stays empty. new JSONObject("") then throws JSONException, which
        // the catch blocks only print.
        String json = "";
        if (null != msg.obj) {
            json = (String) msg.obj;
        }

        switch (msg.what) {
            // Parses msg.obj as the registration reply, as the log line labels it.
            case 101:

                // The dialog is removed before parsing, so it closes even when the JSON is bad.
                mDialog.removeDialog();

                try {
                    PrintUtil.i(TAG, "用户注册 JSON : " + json);

                    JSONObject jsonObject = new JSONObject(json);

                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");

                    // The server's message is shown whatever the status, so failures also reach
                    // the user.
                    MyToast.toast(getApplicationContext(), message);

                    if (status == 1) {
                        JSONObject resultObj = jsonObject.optJSONObject("result");

                        String username = resultObj.optString("username");
                        String avatar = resultObj.optString("avatar");
                        // Backslashes are stripped first. A path without "http" then gets the
                        // fixed host prepended; for example, "\/img\/a.png" becomes "/img/a.png"
                        // before the host is added.
                        avatar = avatar.replace("\\", "");
                        if (!avatar.contains("http")) {
                            avatar = "http://api.ctv-cloud.com" + avatar;
                        }
                        // optInt returns 0 when "id" is missing, so the stored userid would be
                        // "0".
                        String userid = Integer.toString(resultObj.optInt("id"));
                        String sessionid = resultObj.optString("sessionid");
                        String phone = resultObj.optString("phone");
                        String email = resultObj.optString("email");

                        // When the username is the phone number, it is passed through
                        // NetUtil.getMiPhone before it is stored.
                        if (username.equals(phone)) {
                            username = NetUtil.getMiPhone(username);
                        }

                        PrintUtil.i(TAG, "----------用户注册信息----------" + "\n用户名：" + username + "\n用户头像地址：" + avatar
                                + "\n手机号：" + phone);

                        // The login state is written with commit, which is synchronous, before the
                        // service starts and the screen finishes.
                        spEditor.putBoolean("isSanFang", false);
                        spEditor.putBoolean("loginstatus", true);
                        spEditor.putString("username", username);
                        spEditor.putString("avatar", avatar);
                        spEditor.putString("userid", userid);
                        spEditor.putString("sessionid", sessionid);
                        spEditor.putString("phone", phone);
                        spEditor.putString("email", email);
                        spEditor.commit();

                        // The service is started only after the session data has been saved.
                        Intent intentAS = new Intent(RegisterActivity.this, MessageNumService.class);
                        startService(intentAS);

                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 104:
                // A status of 1 sets the register gate and any other status clears it. A parse
                // failure leaves the gate as it was.
                try {
                    JSONObject jsonObjectYZ = new JSONObject(json);
                    int status = jsonObjectYZ.optInt("status");

                    if (status == 1) {
                        isYZFlag = true;
                    } else {
                        isYZFlag = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RUNNABLE_CODE:

                // This restores the state that delayHuoQu changed: a new countdown is allowed, the
                // counter goes back to 30, and the button is clickable again with black text.
                isRunHuoQu = true;
                yanZhengDelay = 30;

                huoQuYanZheng.setClickable(true);
                huoQuYanZheng.setText("重新获取");
                huoQuYanZheng.setTextColor(Color.BLACK);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session analytics calls are paired between onResume and onPause under the same
        // page name.
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }

}
