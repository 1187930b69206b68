/*
 * Handles sign-in either by phone number and password through UserUtil.nativeLogin, or through QQ,
 * Sina Weibo or WeChat via the Umeng share SDK followed by UserUtil.thirdLogin. Both requests
 * answer through a weakly held Handler into handlerBack, which hands the reply to loginPlatform.
 * On success, loginPlatform writes the user profile and loginstatus into the userInfo preferences
 * and closes the page; onResume also closes it whenever loginstatus is already true. A third-party
 * account with no phone number is sent to BDPhoneNumberActivity, and loginstatus is left false.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.service.MessageNumService;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * sp
	 */
	private SharedPreferences sp;
	/**
	 * One editor is reused for every write in this activity, and its puts only reach storage at
	 * the next commit.
	 */
	private SharedPreferences.Editor spEditor;
	private MyDialog mDialog;
	/**
	 * 手机号码
	 */
	private EditText phoneNumber;
	/**
	 * 密码
	 */
	private EditText password;

	private InputMethodManager inputMethodManager;

	private static final String TAG = "LoginActivity";

	private Handler handler = new MyHandler(this);

	/**
	 * Keeps the activity weakly, so a pending login reply cannot hold a finished activity in
	 * memory. Replies that arrive after the activity is collected are dropped.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<LoginActivity> mWeakReference;

		public MyHandler(LoginActivity activity) {
			mWeakReference = new WeakReference<LoginActivity>(activity);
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
		// String concatenation turns any msg.obj into text before the cases below use it; a null
		// obj becomes the text null.
		String json = msg.obj + "";

		// Each handled code first dismisses the progress dialog shown when the request started.
		// Unknown codes leave the dialog up.
		switch (msg.what) {
			case 102://第三方登录返回
				mDialog.removeDialog();
				loginPlatform(true, json);
				break;
			case 100://账号登录返回
				mDialog.removeDialog();
				loginPlatform(false, json);
				break;
			case 98://无网络
				mDialog.removeDialog();
				MyToast.toast(LoginActivity.this, "当前无网络连接");
				break;
			case 99://登录失败
				mDialog.removeDialog();
				MyToast.toast(LoginActivity.this, "登录失败");
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		this.initView();
		this.initData();
	}

	/**
	 * Set in initView and used by the three platform-login buttons.
	 */
	private UMShareAPI mUmShareAPI = null;

	/*
	 * 初始化界面组件
	 */
	private void initView() {
		mUmShareAPI = UMShareAPI.get(this);

		phoneNumber = (EditText) this.findViewById(R.id.et_phoneNumber_log);
		password = (EditText) this.findViewById(R.id.et_password_log);
	}

	/*
	 * 初始化基础数据
	 */
	private void initData() {
		// All login state lives in the userInfo preferences, and onResume and loginPlatform read
		// and write this same file.
		sp = SharedPrefsUtil.getInstance(this, "userInfo");
		spEditor = sp.edit();
		mDialog = new MyDialog(LoginActivity.this);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back_login:
				finish();
				break;
			case R.id.tv_userRegister:// 用户注册
				Intent registerIntent = new Intent(this, RegisterActivity.class);
				startActivity(registerIntent);
				break;
			case R.id.tv_forgetPd:// 忘记密码
				Intent forgetPdIntent = new Intent(this, FindPdActivity.class);
				// Passes the trimmed phone entry so FindPdActivity can fill in its phone field
				// when the entry is not empty.
				forgetPdIntent.putExtra("phone",phoneNumber.getText().toString().trim());
				startActivity(forgetPdIntent);
				break;
			case R.id.bt_login:
				String phoneNum = phoneNumber.getText().toString();
				String pd = password.getText().toString();
				// Only a valid phone number with a non-empty password starts nativeLogin, and its
				// reply is handled in handlerBack.
				boolean isPhone = NetUtil.isChinaPhoneLegal(phoneNum);
				if (isPhone) {
					if (!"".equals(pd) && pd != null) {
						mDialog.loadDialog("正在登录");
						UserUtil.nativeLogin(phoneNum, pd, handler);
					} else {
						MyToast.toast(this, "请输入密码");
					}
				} else {
					MyToast.toast(this, "请输入正确的手机号");
				}
				break;
			case R.id.tv_login_qq:
				// getPlatformInfo reports to mAuthListener, and each of its three callbacks
				// removes the dialog shown here.
				mUmShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, mAuthListener);
				mDialog.loadDialog("正在打开QQ");
				break;
			case R.id.tv_login_sina:
				mUmShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, mAuthListener);
				mDialog.loadDialog("正在打开新浪微博");
				break;
			case R.id.tv_login_weiCat:
				mUmShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, mAuthListener);
				mDialog.loadDialog("正在打开微信");
				break;
		}
	}

	//授权回调
	private UMAuthListener mAuthListener = new UMAuthListener() {
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			mDialog.removeDialog();
			MyToast.toast(getApplicationContext(), "错误，可能您没有安装客户端");
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			mDialog.removeDialog();
			mDialog.loadDialog("正在登录");
			// The lowercased platform name and the openid are committed before thirdLogin runs, so
			// they stay stored even if that request fails.
			String platformNum = platform.toString().toLowerCase();
			String openid = data.get("openid");
			String userName = data.get("screen_name");
			String userIcon = data.get("profile_image_url");
			spEditor.putString("openid", openid);
			spEditor.putString("platform", platformNum);
			spEditor.commit();
			UserUtil.thirdLogin(platformNum, openid, userName, userIcon, handler);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			mDialog.removeDialog();
			MyToast.toast(getApplicationContext(), "取消登录");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI, giving the SDK the result of any
		// authorization screen it opened for mAuthListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes the page and is reported as handled. All other keys fall
		// through to the default handling.
		boolean _isfinish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_isfinish = true;
			finish();
		}
		if (!_isfinish) {
			_isfinish = super.onKeyDown(keyCode, event);
		}
		return _isfinish;
	}

	/**
	 * 登录返回
	 */
	private void loginPlatform(boolean isSanFang, String json) {
		// isSanFang selects the third-party reply format. In both formats, status 0 only shows the
		// server message, and any other status is read from the result object.
		if (isSanFang) {
			try {
				JSONObject sanFangObject = new JSONObject(json);
				int status = sanFangObject.optInt("status");
				String message = sanFangObject.optString("message");
				if (status == 0) {
					MyToast.toast(this, message);
				} else {
					JSONObject resultObject = sanFangObject.optJSONObject("result");
					String userName = resultObject.optString("username");
					String userIcon = resultObject.optString("photo");
					String userId = resultObject.optString("id");
					String userPhone = resultObject.optString("phone");
					String sessionId = resultObject.optString("sessionid");
					//比对用户头像URL，判断是否同一个账号
					String oldAvatar = sp.getString("avatar","");
					// When the stored avatar differs from the new one, the old URL is saved under
					// oldavatar before avatar is overwritten. An unchanged avatar leaves oldavatar
					// as it was.
					if(!oldAvatar.equals(userIcon)){
						spEditor.putString("oldavatar",oldAvatar);
					}
					//登录成功保存登录信息
					spEditor.putBoolean("isSanFang",true);
					spEditor.putBoolean("loginstatus", true);
					spEditor.putString("username", userName);
					spEditor.putString("avatar", userIcon);
					spEditor.putString("userid", userId);
					spEditor.putString("sessionid", sessionId);
					spEditor.putString("phone",userPhone);
					spEditor.commit();
					// A third-party account without a phone number is stored first. It then has
					// loginstatus set back to false and is sent on to bind a number, and the page
					// finishes in either case.
					if("".equals(userPhone) || userPhone == null){
						spEditor.putBoolean("loginstatus", false);
						spEditor.commit();
						Intent intent = new Intent(LoginActivity.this,BDPhoneNumberActivity.class);
						intent.putExtra("fromLogin",true);
						startActivity(intent);
					}
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				PrintUtil.i(TAG, "登录返回 JSON : " + json);
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.optInt("status");
				String message = jsonObject.optString("message");
				if (status == 0) {
					MyToast.toast(this, message);
				} else {
					JSONObject resultObject = jsonObject.optJSONObject("result");
					String userName = resultObject.optString("username");
					String userIcon = resultObject.optString("avatar");
					// Worked example: an avatar of \/img\/a.png becomes /img/a.png, and because it
					// lacks http the fixed API host is put in front. Values that already contain
					// http, including https URLs, are kept as they are.
					userIcon=userIcon.replace("\\","");
					if(!userIcon.contains("http")){
						userIcon="http://api.newsapp.example"+userIcon;
					}
					String userId = resultObject.optString("id");
					String sessionId = resultObject.optString("sessionid");
					String userPhone = resultObject.optString("phone");
					String userEmail = resultObject.optString("email");
					PrintUtil.i(TAG, "----------用户登录信息----------\n用户名：" + userName +
							"\n用户头像地址：" + userIcon +
							"\n手机号：" + userPhone);
					// When the server returns the phone number as the user name, the name is
					// passed through NetUtil.getMiPhone before it is stored.
					if (userName.equals(userPhone)) {
						userName = NetUtil.getMiPhone(userName);
					}
					//比对用户头像URL，判断是否同一个账号
					String oldAvatar = sp.getString("avatar","");
					if(!oldAvatar.equals(userIcon)){
						spEditor.putString("oldavatar",oldAvatar);
					}
					//登录成功保存登录信息
					spEditor.putBoolean("isSanFang",false);
					spEditor.putBoolean("loginstatus", true);
					spEditor.putString("username", userName);
					spEditor.putString("avatar", userIcon);
					spEditor.putString("userid", userId);
					spEditor.putString("sessionid", sessionId);
					spEditor.putString("phone",userPhone);
					spEditor.putString("email",userEmail);
					spEditor.commit();
					//启动消息数服务
					Intent intent = new Intent(LoginActivity.this, MessageNumService.class);
					// Only the phone-and-password path starts MessageNumService; the third-party
					// path does not.
					this.startService(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Any return to this page while loginstatus is true closes it at once, so a signed-in user
		// never sees the form.
		boolean isLogin = sp.getBoolean("loginstatus", false);
		if (isLogin) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes hide the soft keyboard of the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
