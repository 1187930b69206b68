/*
 * Runs the screen that binds a verified phone number to the signed-in account, driven by button
 * clicks and by replies posted to a Handler. A code request validates the number, starts a
 * 30-second countdown on a background thread and asks the server for a code; the reply stores that
 * code and a verified flag. Confirming compares the typed code with the stored one, then either
 * registers a third-party account in one call or unbinds the old number and binds the new one in
 * two chained calls. Every reply reaches handlerBack through MyHandler, switched on msg.what, and
 * results are written to the "userInfo" preferences.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BDPhoneNumberActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "BDPhoneNumberActivity";
	/**
	 * Sent by the countdown thread when it reaches zero; handlerBack then re-enables the code
	 * button.
	 */
	private static final int RUNNABLE_CODE = 97;
	private ImageView imgBack;
	private EditText etPhoneNumber;
	private EditText etYZM;
	private TextView tvHQYZ;
	/**
	 * Both inputs are captured at click time and reused later by handlerBack when the server
	 * replies arrive.
	 */
	private String strPhoneNumber = "";
	private String strYZM = "";
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private InputMethodManager inputMethodManager;
	/**
	 * Set true only by a code reply (104) whose status is 1. Confirming is refused while it is
	 * false.
	 */
	private boolean isYZFlag = false;
	/**
	 * Guards delayHuoQu so that a second tap cannot start a second countdown thread; the
	 * RUNNABLE_CODE case resets it.
	 */
	private boolean isRunHuoQu = true;
	/**
	 * Seconds left in the countdown. The background thread decrements it and the UI thread reads
	 * it.
	 */
	private int yanZhengDelay = 30;
	/**
	 * True when the activity was started with the fromLogin extra. Leaving in that case wipes the
	 * stored user data and opens MainActivity.
	 */
	private boolean fromWhere = false;
	private MyDialog mDialog;
	private String platformPhoto;
	/**
	 * Code returned by the server; the typed code is checked against it on the device. It stays
	 * null until a code reply arrives.
	 */
	private String returnYZM;
	private Handler handler = new MyHandler(BDPhoneNumberActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bdphone_number);
		initView();
		initData();
	}
	private void initView(){
		etPhoneNumber = (EditText) this.findViewById(R.id.et_userPhone_bdpna);
		etYZM = (EditText) this.findViewById(R.id.et_yanzhengma_bdpna);
		tvHQYZ =(TextView) this.findViewById(R.id.tv_hqyzm_bdpna);
		imgBack = (ImageView) this.findViewById(R.id.img_back_bdpna);
		imgBack.setOnClickListener(this);
	}
	private void initData(){
		mPreferences = SharedPrefsUtil.getInstance(BDPhoneNumberActivity.this, "userInfo");
		mEditor = mPreferences.edit();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		mDialog = new MyDialog(BDPhoneNumberActivity.this);
		// getBooleanExtra returns false when the extra is absent, so a plain launch behaves as not
		// coming from login.
		boolean fromLogin= getIntent().getBooleanExtra("fromLogin", false);
		if(fromLogin){
			fromWhere = true;
		}else{
			fromWhere = false;
		}
	}
	/**
	 * 点击事件处理方法
	 */
	@Override
	public void onClick(View v) {
		// The inputs are read before the switch, so every branch sees the text as it is at this
		// tap.
		strPhoneNumber = etPhoneNumber.getText().toString();
		strYZM = etYZM.getText().toString();
		boolean yzFlag = NetUtil.isChinaPhoneLegal(strPhoneNumber);
		switch (v.getId()) {
		case R.id.img_back_bdpna:
			if(fromWhere){
				Intent intent = new Intent(BDPhoneNumberActivity.this,MainActivity.class);
				startActivity(intent);
				// clear() removes every key in the "userInfo" file, including sessionid and
				// loginstatus, before this screen finishes.
				mEditor.clear();
				mEditor.commit();
				MyToast.toast(BDPhoneNumberActivity.this, "绑定手机号失败");
			}
			this.finish();
			break;
		case R.id.tv_hqyzm_bdpna:
			InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
			im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(strPhoneNumber.equals("")){
				MyToast.toast(BDPhoneNumberActivity.this, "请输入手机号");
			}else if(yzFlag){
				// The countdown starts before the request is sent, so it runs even if the request
				// fails.
				delayHuoQu(isRunHuoQu);
				UserUtil.huoQuCode(strPhoneNumber, handler);
			}else{
				MyToast.toast(BDPhoneNumberActivity.this, "请输入正确的手机号");
			}
			break;
		case R.id.bt_sure_bdpna:
			if(strYZM.equals("")){
				MyToast.toast(BDPhoneNumberActivity.this, "请输入验证码");
			}else if(strYZM.equals(returnYZM)){
				// yzFlag checks only the format of the current number text. It does not check that
				// this is the number the code was sent to.
				if(yzFlag&&isYZFlag){
					mDialog.loadDialog("正在请求绑定");
					String openId = mPreferences.getString("openid", "");
					String sessionId = mPreferences.getString("sessionid", "");
					boolean isSanFang = mPreferences.getBoolean("isSanFang", false);
					String userName = mPreferences.getString("username", "");
					platformPhoto = mPreferences.getString("avatar", "");
					String platform = mPreferences.getString("platform", "");
					// Third-party accounts register in a single call whose reply is 104's sibling
					// 103. Other accounts first unbind (reply 106), and that reply then starts the
					// bind (reply 105).
					if(isSanFang){
						UserUtil.thirdRegister(openId, userName, platformPhoto, platform, strPhoneNumber, strYZM,handler);
					}else{
						UserUtil.unbindPhone(sessionId, handler);
					}
				}else{
					MyToast.toast(BDPhoneNumberActivity.this, "请在手机号验证后执行注册");
				}
			}else{
				MyToast.toast(BDPhoneNumberActivity.this, "验证码输入错误");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 接收网络请求返回数据
	 */
	public void handlerBack(Message msg){
		// With no payload, new JSONObject("") throws. Cases 103, 105 and 106 catch this and show a
		// failure toast; case 104 only logs it.
		String json="";
		if(msg.obj!=null){
			json = msg.obj.toString();
		}
		switch (msg.what) {
		case 103:
			// 第三方注册返回
			mDialog.removeDialog();
			try {
				JSONObject bdObject = new JSONObject(json);
				int status = bdObject.optInt("status");
				String message= bdObject.optString("message");
				if(status==1){
					MyToast.toast(BDPhoneNumberActivity.this, message);
					JSONObject sfRegisterObject = bdObject.optJSONObject("result");
					String sessionId = sfRegisterObject.optString("sessionid");
					mEditor.putBoolean("loginstatus", true);
					mEditor.putString("phone", strPhoneNumber);
					mEditor.putString("userid", sfRegisterObject.optString("id"));
					mEditor.putString("username", sfRegisterObject.optString("username"));
					mEditor.putString("sessionid", sessionId);
					mEditor.commit();
					// The platform avatar is sent with the new session right after the login data
					// is stored. The activity finishes without waiting for the reply.
					Map<String, String> keyValueMap = new HashMap<String, String>();
					keyValueMap.put("session", sessionId);
					keyValueMap.put("photo",platformPhoto);
					keyValueMap.put("callback", "");
					UserUtil.modifyUserInfo(keyValueMap,handler);
					this.finish();
				}else{
					MyToast.toast(BDPhoneNumberActivity.this, "绑定失败");
				}
			} catch (JSONException e) {			
				e.printStackTrace();
				MyToast.toast(BDPhoneNumberActivity.this, "绑定失败");
			}
 			break;
		case 104:
			// 获取验证码返回
			try {
				JSONObject codeObject = new JSONObject(json);
				int codeStatus = codeObject.optInt("status");	
				// The code is stored whatever the status is, but only status 1 marks the number as
				// verified.
				returnYZM = codeObject.optString("code");
				if(codeStatus==1){
					isYZFlag = true;
				}else{
					isYZFlag = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 105:
			// 绑定手机号返回
			try {
				JSONObject bdObject = new JSONObject(json);
				int bdstatus = bdObject.optInt("status");
				String bdmessage= bdObject.optString("message");
				if(bdstatus==1){
					mDialog.removeDialog();
					MyToast.toast(BDPhoneNumberActivity.this, bdmessage);
					mEditor.putString("phone", strPhoneNumber);
					mEditor.commit();
					this.finish();
				}else{
					mDialog.removeDialog();
					MyToast.toast(BDPhoneNumberActivity.this, "绑定失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mDialog.removeDialog();
				MyToast.toast(BDPhoneNumberActivity.this, "绑定失败");
			}
			break;
		case 106:
			// 解绑手机号返回
			mDialog.removeDialog();
			String sessionId = mPreferences.getString("sessionid", "");
			try {
				JSONObject ubdObject = new JSONObject(json);
				int ubdstatus = ubdObject.optInt("status");
				if(ubdstatus==1){
					// The bind reuses the number and code captured at the confirm tap, along with
					// the session id just read.
					mDialog.loadDialog("绑定中...");
					UserUtil.bindPhone(sessionId, strPhoneNumber, strYZM,handler);
				}else{
					MyToast.toast(BDPhoneNumberActivity.this, "解绑失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyToast.toast(BDPhoneNumberActivity.this, "解绑失败");
			}	
			break;
		// Both no-network and request-failure replies close the dialog and report a failed bind.
		case 98:
		case 99:
			// 无网络或请求失败
			mDialog.removeDialog();
			MyToast.toast(BDPhoneNumberActivity.this, "绑定失败");
			break;
		case RUNNABLE_CODE:
			// The countdown returns to 30 so that the next tap starts a full cycle.
			isRunHuoQu = true;
			yanZhengDelay=30;
			tvHQYZ.setClickable(true);
			tvHQYZ.setText("重新获取");
			tvHQYZ.setTextColor(0xff000000);
			break;
		default:
			break;
		}
	}
	/**
	 * 点击其他界面隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){ 
		if(event.getAction() == MotionEvent.ACTION_DOWN){ 
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Same exit path as the on-screen back image. flag stays false for the back key even
			// though the event is handled here.
			if(fromWhere){
				Intent intent = new Intent(BDPhoneNumberActivity.this,MainActivity.class);
				startActivity(intent);
				mEditor.clear();
				mEditor.commit();
				MyToast.toast(BDPhoneNumberActivity.this, "绑定手机号失败");
			}
			this.finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 延迟重新获取验证码
	 */
	private void delayHuoQu(boolean isHuoQu){
		// With yanZhengDelay at 30, the thread shows 30 down to 1 with a one-second sleep after
		// each. When it reaches 0 it sends RUNNABLE_CODE and exits, about 30 seconds in total.
		if(isHuoQu){
			isRunHuoQu = false;
			tvHQYZ.setClickable(false);
			tvHQYZ.setTextColor(0x66666666);
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(yanZhengDelay>=0){
						if(yanZhengDelay==0){
							handler.sendEmptyMessage(RUNNABLE_CODE);
							break;
						}
						// Views may only be touched on the UI thread. The runnable reads
						// yanZhengDelay when it executes, not when it is posted.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tvHQYZ.setText(yanZhengDelay+"s后重新获取");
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
	 * 销毁当前页面
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued replies or countdown message so that they are not handled after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * 防止内存泄漏的Handler
	 */
	private static class MyHandler extends Handler{
		/**
		 * Weak so that a pending message does not keep a finished activity reachable.
		 */
		private final WeakReference<BDPhoneNumberActivity> mWeakReference;
		public MyHandler(BDPhoneNumberActivity activity){
			mWeakReference = new WeakReference<BDPhoneNumberActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity has been collected are dropped.
			if(mWeakReference.get()!=null){
				mWeakReference.get().handlerBack(msg);
			}		
		}	
	}
	/**
	 * 页面暂停时结束友盟统计并移除Handler中的消息
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Queued messages are discarded on pause, including any server reply or countdown-end
		// message already waiting in the queue.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
