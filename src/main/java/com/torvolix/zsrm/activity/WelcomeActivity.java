/*
 * Runs the launch screen: it loads navigation data, then version and share data, and opens
 * MainActivity no sooner than three seconds after creation. Network callbacks touch no views; they
 * write fields or preferences and post numbered messages to a weakly held handler, and handlerBack
 * drives each step. Message 3 starts the version request, 4 reruns the navigation load, 99 shows
 * the offline panel, 9999 passes updateinfo to UpdateManager, and 100 opens MainActivity. The
 * offline panel's reload button re-enters the chain after one second.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.service.MessageNumService;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.HttpUrls;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UpdateManager;
import com.torvolix.zsrm.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
	/**
	 * Used both as the log tag and as the page name reported to MobclickAgent.
	 */
	private static final String TAG = "WelcomeActivity";

	private UpdateManager updateManager;
	/**
	 * Written by the version callback on a network thread and read on message 9999; it stays null
	 * until a response parses.
	 */
	private JSONObject updateinfo = null;
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Elapsed milliseconds, computed on message 100 and read by the delay thread.
	 */
	private long currentTime = 0;

	/**
	 * Assigned in initData before either UserUtil call, so case 116 always finds it set.
	 */
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// update data 数据更新对象
		updateManager = new UpdateManager(this);
		MyApplication app = (MyApplication) getApplication();
		app.normal = true;
		if (!app.normal)
			app.restartApp();
		// Activity入栈
		app.addActivity(this);
		App.AutoPlayDialog = false;

		SharedPreferences sp = SharedPrefsUtil.getInstance(this, "playWithPhoneNet");// 默认设置只能wifi模式看视频
		sp.edit().putBoolean("agreeWithPhoneNet", false).commit();

		// Taken before any request starts, so the three-second minimum includes network time.
		startTime = System.currentTimeMillis();

		initView();
		initData();
	}

	/**
	 * 处理初始化数据
	 */
	private void initData() {
		// userInfo
		mPreferences = SharedPrefsUtil.getInstance(this, "userInfo");
		String sessionId = mPreferences.getString("sessionid", "");
		// Both calls get only the handler, so their results can reach this class only as messages.
		// Nothing waits for them, and each message-4 retry repeats both requests.
		UserUtil.getUserInfo(sessionId, handler);
		UserUtil.getHotSearch(handler);
		{
			String reqUrl = "http://nodes.example/api/append_nodes.php";

			NetUtil.getNetGet(reqUrl, new NetCallback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Newlines are removed before parsing. The raw text is stored only after it
					// parses as JSON and lists a navigation for each of the five bottom tabs.
					String str = response.body().string().trim().replace("\n", "");
					try {
						// App.obj keeps the parsed object even when the list is too short and a
						// retry follows.
						App.obj = new JSONObject(str);
						if (App.obj.getJSONArray("navigationList").length() >= 5) {
							handler.sendEmptyMessage(3);
							SharedPreferences appInfoSp = SharedPrefsUtil.getInstance(getApplicationContext(), "AppInfo");
							appInfoSp.edit().putString("navigationInfo", str).commit();
						} else {
							// There is no retry limit: a short list or any parse error, such as a
							// missing navigationList, reruns initData every second.
							handler.sendEmptyMessageDelayed(4, 1 * 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessageDelayed(4, 1 * 1000);
					}
				}

				@Override
				public void onNetStatus(boolean isConnection) {
					if (!isConnection) {
						handler.sendEmptyMessage(99);
					}
				}

				@Override
				public void onFailure(Call call, Exception e) {
					// A failure shows the offline panel with no automatic retry; only the reload
					// button starts again.
					handler.sendEmptyMessage(99);
				}
			});
		}
	}

	private void initUpdateData() {
		NetUtil.getNetGet(HttpUrls.VERSIONUPDATE, new NetCallback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				PrintUtil.i(TAG, "init接口返回数据 : \n" + result);
				// An unsuccessful status or a parse error (including a missing shareinfo) shows the
				// offline panel through message 99, whose reload button starts the chain again.
				if (response.isSuccessful()) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						SharedPreferences sp = SharedPrefsUtil.getInstance(WelcomeActivity.this, "AppInfo");
						// optJSONObject yields null when the key is absent; case 9999 then shows the
						// offline panel.
						updateinfo = jsonObj.optJSONObject("updateinfo");
						JSONObject shareInfo = jsonObj.optJSONObject("shareinfo");

						String appIcon = shareInfo.optString("icon");// 分享图标
						String content = shareInfo.optString("content");// 分享描述
						String shortContent = shareInfo.optString("shortcontent");// 短消息内容
						// optString gives an empty string when uuid is absent, and case 9999 then
						// skips storing it.
						App.UUID = jsonObj.optString("uuid");

						sp.edit().putString("app_icon", appIcon).putString("content", content)
								.putString("short_content", shortContent).commit();

						// The share values are committed before 9999 is posted, so they are on
						// disk when the update check starts.
						handler.sendEmptyMessage(9999);
					} catch (Exception e) {
						if (App.DEBUG) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(99);
					}
				} else {
					handler.sendEmptyMessage(99);
				}
			}
			@Override
			public void onNetStatus(boolean isConnection) {
			}
			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(99);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 针对 Activity
		MobclickAgent.onResume(this);
		// Handing over the handler on each resume lets UpdateManager post to handlerBack.
		updateManager.sethandler(handler);
		SharedPreferences sp = SharedPrefsUtil.getInstance(this, "currentPager");// 保证进入多次时currentPager 从0开始
		sp.edit().clear().commit();
	}

	private LinearLayout ll_no_wifi;
	private Button btn_check_net;
	private Button btn_reload;
	private ImageView welcome;
	private ImageView image_reloading;

	private void initView() {
		welcome = (ImageView) findViewById(R.id.img_welcome);
		welcome.setImageResource(R.drawable.img_welcome);
		ll_no_wifi = (LinearLayout) findViewById(R.id.ll_no_wifi);
		btn_check_net = (Button) findViewById(R.id.btn_check_net);
		btn_check_net.setOnClickListener(this);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);

		image_reloading = (ImageView) findViewById(R.id.image_reloading);
		image_reloading.setVisibility(View.GONE);
		// Loaded once and reused by isReloading; the linear interpolator keeps the spin at an even
		// speed.
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		refreshingAnimation.setInterpolator(lir);
	}

	@Override
	protected void onDestroy() {
		// With updateManager null, a late 9999 takes the offline path instead of calling into it.
		updateManager = null;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 针对 Activity
		MobclickAgent.onPause(this);
		// Queued messages, including a scheduled retry, are dropped on pause, and onResume does
		// not post them again.
		handler.removeCallbacksAndMessages(null);
	}

	private static class MyHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while requests are in flight; messages
		 * arriving after that are dropped by the null check.
		 */
		private final WeakReference<WelcomeActivity> mWeakReference;

		public MyHandler(WelcomeActivity activity) {
			mWeakReference = new WeakReference<WelcomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() != null) {
				mWeakReference.get().handlerBack(msg);
			}
		}
	}

	/**
	 * Built during construction on the main thread, so handlerBack runs there and may touch views.
	 */
	private Handler handler = new MyHandler(this);

	public void handlerBack(Message msg) {
		switch (msg.what) {
		case 3:// 导航数据加载成功
			initUpdateData();
			break;
		case 4:// 重新加载
			initData();
			break;
		case 99:// 检查网络状态
			welcome.setVisibility(View.GONE);
			ll_no_wifi.setVisibility(View.VISIBLE);
			// Stops the spinner and re-enables the reload button after a failed retry.
			isReloading(false);
			break;
		case 100:// 数据更新成功
			endTime = System.currentTimeMillis();
			currentTime = endTime - startTime;
			new Thread() {
				@Override
				public void run() {
					try {
						// For example, 1200 ms elapsed gives an 1800 ms sleep; 3000 ms or more
						// opens MainActivity at once.
						if (currentTime < 3000)
							sleep(3000 - currentTime);
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						startActivity(intent);
						// finish removes the splash from the back stack, so pressing back in
						// MainActivity does not return here.
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		case 116:
			String userLoginInfo = (String) msg.obj;
			try {
				JSONObject jsonObj = new JSONObject(userLoginInfo);
				// optInt gives 0 when status is missing or not numeric, so those cases also clear
				// userInfo; a non-JSON payload is only logged.
				int status = jsonObj.optInt("status");
				Log.i(TAG, "本地登录状态：" + userLoginInfo);
				if (status == 0) {
					mEditor = mPreferences.edit();
					mEditor.clear().commit();
				} else {
					// Any nonzero status counts as logged in and starts MessageNumService.
					Intent intent = new Intent(this, MessageNumService.class);
					startService(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 126:
			SharedPreferences hotSp = SharedPrefsUtil.getInstance(this, "AppInfo");
			// The hot-search text is cached as is, without parsing, under hot_json.
			hotSp.edit().putString("hot_json", (String) msg.obj).commit();
			break;
		case 9999:// init
			SharedPreferences sp = SharedPrefsUtil.getInstance(this, "android", 1);
			// An empty uuid leaves any value stored earlier in place.
			if (!TextUtils.isEmpty(App.UUID)) {
				sp.edit().putString("uuid", App.UUID).commit();
			}
			// Without an updateinfo object the offline panel is shown; its reload button starts
			// the chain again.
			if (updateManager != null && updateinfo != null) {
				updateManager.checkUpdateInfo(updateinfo);
				// Clears any second queued 9999, for example one from a reload, so the update
				// check runs once.
				handler.removeMessages(9999);
			} else {
				handler.sendEmptyMessage(99);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_net:// 检查网络
			// GINGERBREAD_MR1 is API 10, so API 11 and later open the general settings screen.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { // 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
			break;
		case R.id.btn_reload:// 重新加载
			// The reload itself runs one second later through message 4, after the spinner
			// appears.
			isReloading(true);
			break;
		default:
			break;
		}
	}

	private RotateAnimation refreshingAnimation;// 出现旋转动画

	@SuppressLint("NewApi")
	public void isReloading(boolean isReloading) {
		if (isReloading) {
			btn_reload.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.welcome_btn_nor));
			btn_reload.setTextColor(ContextCompat.getColor(WelcomeActivity.this, R.color.welcome_text_color_nor));
			// The button stays disabled until message 99 re-enables it, so repeated taps cannot
			// queue extra retries.
			btn_reload.setClickable(false);
			image_reloading.setVisibility(View.VISIBLE);
			image_reloading.startAnimation(refreshingAnimation);
			handler.sendEmptyMessageDelayed(4, 1 * 1000);
		} else {
			btn_reload.setClickable(true);
			btn_reload.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.welcome_selector_bt));
			btn_reload.setTextColor(ContextCompat.getColor(WelcomeActivity.this, R.color.welcome_txt));
			image_reloading.clearAnimation();
			image_reloading.setVisibility(View.GONE);
		}
	}
}
