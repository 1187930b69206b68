/*
 * Runs a settings screen that shows the app version and cache size, clears caches, opens a network
 * test screen in debug builds and logs the user out. Network replies arrive on callback threads
 * and are posted to MyHandler, which keeps only a weak reference to the activity and forwards each
 * message to handlerBack on the main thread. Message 1 carries the logout reply, and message 9999
 * signals that update info was fetched. Logout runs locally for third-party accounts with no
 * stored phone, and otherwise after the server replies with status 1; either way it deletes cached
 * avatar files, wipes the userInfo preferences, stops MessageNumService and closes the screen.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.service.MessageNumService;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.FileUtil;
import com.torvolix.zsrm.utils.HttpUrls;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements OnClickListener {
	private static final String TAG = "SettingActivity";
	private ImageView imgBack;
	private TextView debugTv;
	private MyDialog myDialog;
	private UpdateManager updateManager;

	/**
	 * Written on the network thread in initUpdateData and read on the main thread when message
	 * 9999 arrives.
	 */
	private JSONObject updateinfo = null;

	private Button btRegister;
	private SharedPreferences mPreferences;
	private Editor mEditor;
	/**
	 * Second dialog used only for logout progress; myDialog covers update checks.
	 */
	private MyDialog mDialog;
	private TextView cacheSize;
	private TextView versionTv;
	/**
	 * Because MyHandler holds the activity weakly, replies that arrive after the activity is
	 * collected are dropped.
	 */
	private Handler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initView() {
		RelativeLayout rlCache = (RelativeLayout) findViewById(R.id.rl_cleancache_sa);
		rlCache.setOnClickListener(this);
		imgBack = (ImageView) findViewById(R.id.img_back_sa);
		imgBack.setOnClickListener(this);
		debugTv = (TextView) findViewById(R.id.tv_debug_sa);
		debugTv.setOnClickListener(this);
		btRegister = (Button) findViewById(R.id.bt_unRegister_sa);
		cacheSize = (TextView) findViewById(R.id.tv_cacheSize_sa);
		versionTv = (TextView) findViewById(R.id.tv_version_sa);
		versionTv.setText(App.getVersion());
		// Cache size is measured here at creation and again after each clean.
		long fileSize = FileUtil.getFolderSize(new File(App.CacheDir));
		cacheSize.setText(FileUtil.getFormatSize(fileSize));
	}

	private void initData() {
		myDialog = new MyDialog(this);
		updateManager = new UpdateManager(this);
		// The userInfo preferences hold login state, session id and avatar urls; mEditor is kept
		// so logout can wipe them.
		mPreferences = SharedPrefsUtil.getInstance(this, "userInfo");
		mEditor = mPreferences.edit();
		mDialog = new MyDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back_sa:
				finish();
				break;
			case R.id.rl_cleancache_sa:
				// Clears the internal, external and App.CacheDir caches, then measures
				// App.CacheDir again so the label shows what remains.
				FileUtil.cleanInternalCache(this);
				FileUtil.cleanExternalCache(this);
				FileUtil.cleanCustomCache(new File(App.CacheDir).getAbsolutePath());
				long fileSize = FileUtil.getFolderSize(new File(App.CacheDir));
				cacheSize.setText(FileUtil.getFormatSize(fileSize));
				MyToast.toast(this, "清除已完成");
				break;
			case R.id.rl_version_sa:
				myDialog.loadDialog("正在检查更新");
				initUpdateData();
				break;
			case R.id.tv_debug_sa:
				Intent testIntent = new Intent(this, TestNetActivity.class);
				startActivity(testIntent);
				break;
			case R.id.bt_unRegister_sa:
				boolean isSanFang = mPreferences.getBoolean("isSanFang", false);
				String phoneNumber = mPreferences.getString("phone", "");
				// A third-party account with no stored phone logs out locally without calling the
				// server.
				if (isSanFang && "".equals(phoneNumber)) {
					String oldAvatarUrl = mPreferences.getString("oldavatar", "");
					if (!"".equals(oldAvatarUrl)) {
						// Cached avatar files are named by the MD5 of their url, so the file is
						// found by hashing the stored url.
						String oldMD5 = App.MD5.getMD5(oldAvatarUrl);
						File oldFile = new File(App.CacheDir, oldMD5);
						if (oldFile.exists()) {
							oldFile.delete();
						}
					}
					String newAvatarUrl = mPreferences.getString("avatar", "");
					if (!"".equals(newAvatarUrl)) {
						String oldMD5 = App.MD5.getMD5(newAvatarUrl);
						File oldFile = new File(App.CacheDir, oldMD5);
						if (oldFile.exists()) {
							oldFile.delete();
						}
					}
					// commit writes synchronously, so the emptied preferences are saved before the
					// screen finishes.
					mEditor.clear();
					mEditor.commit();
					finish();
					Intent intent = new Intent(this, MessageNumService.class);
					stopService(intent);
					MyToast.toast(this, "注销成功");
				} else {
					mDialog.loadDialog("正在注销账户");
					String sessionId = mPreferences.getString("sessionid", "");
					// The session id is sent in the query string; when none is stored the session
					// value is empty.
					String requestBody = "?session=" + sessionId;
					NetUtil.getNetGet("https://api.newsapp.example/api/logout.php" + requestBody, new NetCallback() {
						@Override
						public void onNetStatus(boolean isConnection) {
							if (!isConnection) {
								// Having no connection is reported as message 1 with an empty
								// body, which handlerBack turns into a failure toast.
								handler.obtainMessage(1, "").sendToTarget();
							}
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// The body is read on the network callback thread and handed to the
							// main thread as message 1; a failed request or status sends an empty
							// reply, which message 1 reports as a failed logout.
							if (response.isSuccessful()) {
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = response.body().string();
								handler.sendMessage(msg);
							} else {
								response.close();
								handler.obtainMessage(1, "").sendToTarget();
							}
						}

						@Override
						public void onFailure(Call call, Exception e) {
							handler.obtainMessage(1, "").sendToTarget();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	private void initUpdateData() {
		NetUtil.getNetGet(HttpUrls.VERSIONUPDATE, new NetCallback() {
			@Override
			public void onNetStatus(boolean isConnection) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					String result = response.body().string();
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						// Only the updatemanger object is kept; a parse error, a failed status or
						// an onFailure call sends no 9999 message.
						updateinfo = jsonObj.getJSONObject("updatemanger");
						handler.sendEmptyMessage(9999);
					} catch (Exception e) {
						if (App.DEBUG)
							e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {

			}
		});
	}

	/**
	 * Main-thread dispatcher for MyHandler; it is public so the static handler class can call it.
	 */
	public void handlerBack(Message msg) {
		switch (msg.what) {
			case 1:
				/* logout result: status 1 means success */
				if (mDialog != null) {
					mDialog.removeDialog();
				}
				String unRegisterJson = (String) msg.obj;
				JSONObject jsonObject;
				int status;
				try {
					jsonObject = new JSONObject(unRegisterJson);
					// optInt yields 0 when status is missing, so a reply without it is treated as
					// a failed logout.
					status = jsonObject.optInt("status");
					if (status == 1) {
						String oldAvatarUrl = mPreferences.getString("oldavatar",
								"");
						if (!"".equals(oldAvatarUrl)) {
							String oldMD5 = App.MD5.getMD5(oldAvatarUrl);
							// Same cleanup as the local logout path, with the hashed avatar files
							// looked up under App.UserInfo.
							File oldFile = new File(App.UserInfo, oldMD5);
							if (oldFile.exists()) {
								oldFile.delete();
							}
						}
						String newAvatarUrl = mPreferences.getString("avatar","");
						if (!"".equals(newAvatarUrl)) {
							String oldMD5 = App.MD5.getMD5(newAvatarUrl);
							File oldFile = new File(App.UserInfo, oldMD5);
							if (oldFile.exists()) {
								oldFile.delete();
							}
						}
						mEditor.clear();
						mEditor.commit();
						finish();
						stopService(new Intent(this, MessageNumService.class));
						MyToast.toast(SettingActivity.this, "注销成功");
					} else {
						MyToast.toast(SettingActivity.this, "注销失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.toast(SettingActivity.this, "注销失败");
				}
				break;
			// update info ready
			case 9999:
				myDialog.removeDialog();
				// If update info is not ready, the fetch is started again instead of showing the
				// check.
				if (updateManager != null && updateinfo != null) {
					updateManager.checkUpdateInfo(updateinfo);
					// Drops any queued duplicate 9999 messages so the update check runs once per
					// reply.
					handler.removeMessages(9999);
				} else {
					initUpdateData();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The debug entry is made INVISIBLE rather than GONE, so it keeps its layout space.
		boolean isdebug = App.DEBUG;
		if (isdebug) {
			debugTv.setVisibility(View.VISIBLE);
		} else {
			debugTv.setVisibility(View.INVISIBLE);
		}
		// Read again on every resume so the logout button follows login changes made on other
		// screens.
		boolean isLogin = mPreferences.getBoolean("loginstatus", false);
		if (isLogin) {
			btRegister.setVisibility(View.VISIBLE);
		} else {
			btRegister.setVisibility(View.INVISIBLE);
		}

		updateManager.sethandler(handler);
		// Analytics page tracking; onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}

	private static class MyHandler extends Handler {
		// WeakReference to the outer class's instance.
		private final WeakReference<SettingActivity> mWeakReference;

		public MyHandler(SettingActivity activity) {
			mWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are skipped once the activity has been collected.
			if (mWeakReference.get() != null) {
				mWeakReference.get().handlerBack(msg);
			}
		}
	}
}
