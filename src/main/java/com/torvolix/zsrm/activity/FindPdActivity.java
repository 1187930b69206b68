/*
 * Runs a password-reset screen on the registration layout. It checks the phone number, then starts
 * a 30-second resend countdown on a background thread while UserUtil.huoQuCode requests a
 * verification code. It then sends the phone, code and both passwords to UserUtil.findPd. Replies
 * come back through a Handler that passes each message to handlerBack only while the activity can
 * still be reached. The countdown thread and handlerBack share yanZhengDelay and isRunHuoQu, which
 * decide whether another countdown may start.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPdActivity extends Activity implements View.OnClickListener {

	private InputMethodManager inputMethodManager;

	private static final String TAG = "FindPdActivity";

	private TextView title;
	private Button btFind;

	private TextView xieYiTv;
	private TextView welcomeTv;
	private CheckBox xieyi;

	private TextView tvHQYZM;

	private EditText etUserPhone;
	private EditText etSms;
	private EditText etPd;
	private EditText etRePd;

	/**
	 * These four fields copy the inputs again at the start of every onClick, so they always match
	 * the fields as they were at the last click.
	 */
	private String phoneNumberStr = "";
	private String yanZhengMaStr = "";
	private String passwordStr = "";
	private String rePasswordStr = "";

	private MyDialog mDialog;

	/**
	 * This flag becomes true the first time any click sees a valid phone number, and nothing in
	 * this class sets it back to false. The reset button requires it.
	 */
	private boolean isYZFlag = false;

	/**
	 * True while no countdown is running. delayHuoQu clears it, and handlerBack sets it again when
	 * RUNNABLE_CODE arrives.
	 */
	private boolean isRunHuoQu = true;

	/**
	 * Seconds left on the resend countdown. The worker thread counts it down, and handlerBack puts
	 * it back to 30.
	 */
	private int yanZhengDelay = 30;

	/**
	 * Sent when the resend countdown ends.
	 */
	private static final int RUNNABLE_CODE = 97;

	private Handler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the registration layout. initView gives it a new title and hides the agreement
		// checkbox and text.
		setContentView(R.layout.activity_register);

		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_register_title);
		title.setText("找回密码");
		btFind = (Button) findViewById(R.id.bt_register_find);
		btFind.setText("重置密码");
		xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		xieyi.setVisibility(View.GONE);
		xieYiTv = (TextView) findViewById(R.id.tv_xieyi_ra);
		xieYiTv.setVisibility(View.GONE);
		tvHQYZM = (TextView) findViewById(R.id.tv_hqyzm);
		tvHQYZM.setOnClickListener(this);
		etUserPhone = (EditText) findViewById(R.id.et_phoneNumber);
		// 从登录页填入手机号直接填充本页手机号码输入框
		String phone = getIntent().getStringExtra("phone");
		if(!TextUtils.isEmpty(phone)){
			etUserPhone.setText(phone);
		}
		etPd = (EditText) findViewById(R.id.et_password);
		etRePd = (EditText) findViewById(R.id.et_repassword);
		etSms = (EditText) findViewById(R.id.et_yanzhengma);
		welcomeTv = (TextView) findViewById(R.id.tv_welcome_ar);
		welcomeTv.setText("忘记密码了？");
	}

	private void initData() {
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mDialog = new MyDialog(FindPdActivity.this);
	}

	@Override
	public void onClick(View v) {
		phoneNumberStr = etUserPhone.getText().toString();
		passwordStr = etPd.getText().toString();
		rePasswordStr = etRePd.getText().toString();
		yanZhengMaStr = etSms.getText().toString();
		// Both checks run before the switch, so a code-request click or a back click also updates
		// isYZFlag.
		final boolean pdFlag = NetUtil.isPassword(passwordStr);
		final boolean yzFlag = NetUtil.isChinaPhoneLegal(phoneNumberStr);
		if (yzFlag) {
			isYZFlag = true;
		}
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_hqyzm:
			if (phoneNumberStr.equals("")) {
				MyToast.toast(FindPdActivity.this, "请输入手机号");
			} else {
				if (yzFlag) {
					// The countdown starts before the request is sent, so the label is locked at
					// once, whatever the request's outcome.
					delayHuoQu(isRunHuoQu);
					UserUtil.huoQuCode(phoneNumberStr, handler);
				} else {
					MyToast.toast(FindPdActivity.this, "请输入正确的手机号");
				}
			}
			break;
		case R.id.bt_register_find:
			// Checks run in a fixed order and stop at the first failure, each with its own toast:
			// phone verified, code not empty, password length at least 8, repeat matches, then
			// NetUtil.isPassword. For example, a 7-character password is rejected on length before
			// the two entries are compared.
			if (isYZFlag) {
				if (!"".equals(yanZhengMaStr)) {
					if (passwordStr.length()>=8) {
						if (passwordStr.equals(rePasswordStr)) {
							if(pdFlag){
								mDialog.loadDialog("正在重置密码");
								UserUtil.findPd(phoneNumberStr, yanZhengMaStr, passwordStr, rePasswordStr, handler);
							}else{
								MyToast.toast(FindPdActivity.this,"密码只能由数字和字母组合");
							}
						} else {
							MyToast.toast(FindPdActivity.this, "两次密码输入不一致");
						}
					}else{
						MyToast.toast(FindPdActivity.this, "密码长度不得小于8个字符");
					}
				} else {
					MyToast.toast(FindPdActivity.this, "请填写验证码");
				}
			}else{
				MyToast.toast(FindPdActivity.this, "请在手机号码验证后执行注册");
			}
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space hides the soft keyboard of the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Does nothing when isHuoQu is false, so a click during a running countdown cannot start a
	 * second thread.
	 */
	private void delayHuoQu(boolean isHuoQu) {
		if (isHuoQu) {
			isRunHuoQu = false;
			tvHQYZM.setClickable(false);
			tvHQYZM.setTextColor(0x66666666);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Worked example starting from 30: the label shows 30 down to 1, each followed
					// by a one-second sleep. When the value reaches 0, the thread posts
					// RUNNABLE_CODE and exits, about 30 seconds after it started.
					while (yanZhengDelay >= 0) {
						if (yanZhengDelay == 0) {
							handler.sendEmptyMessage(RUNNABLE_CODE);
							break;
						}
						// Label updates are posted to the main thread because views may only be
						// changed there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tvHQYZM.setText(yanZhengDelay + "s后重新获取");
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Removes every queued message for this handler when the page leaves the foreground, so
		// replies or the countdown end queued at that time are not delivered.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity in memory. A message that arrives after the activity is collected is ignored.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<FindPdActivity> mWeakReference;

		public MyHandler(FindPdActivity activity) {
			mWeakReference = new WeakReference<FindPdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mWeakReference.get() != null){
				mWeakReference.get().handlerBack(msg);
			}
		}
	}

	public void handlerBack(Message msg) {
		switch (msg.what) {
			// Ends the countdown: resets the delay to 30 and makes the label clickable again, so
			// delayHuoQu may run once more.
			case RUNNABLE_CODE:
				isRunHuoQu = true;
				yanZhengDelay = 30;
				tvHQYZM.setClickable(true);
				tvHQYZM.setText("重新获取");
				tvHQYZM.setTextColor(Color.BLACK);
				break;
			case 104:
				MyToast.toast(FindPdActivity.this, "验证码已发送");
				break;
			case 109:
				mDialog.removeDialog();
				// msg.obj is cast to String and parsed as JSON. Status 1 finishes the page, any
				// other status shows the server message, and JSON that fails to parse is only
				// printed.
				String resetPd = (String) msg.obj;
				try {
					JSONObject findObject = new JSONObject(resetPd);
					int status = findObject.optInt("status");
					String message = findObject.optString("message");
					if (status == 1) {
						MyToast.toast(getApplicationContext(), "密码重置成功");
						finish();
					} else {
						MyToast.toast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
