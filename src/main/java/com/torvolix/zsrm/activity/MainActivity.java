/*
 * Hosts the app's five bottom tabs in a FragmentTabHost and keeps the last tab's icon and label in
 * step with login and unread-message state. onCreate registers a receiver and parses the
 * navigation list from the AppInfo preferences into titleList and idList. onResume re-reads
 * loginstatus and builds the tabs once, but only when that list has at least five entries;
 * otherwise it sends the user to WelcomeActivity. It then redraws tab 4 through
 * changeTabBackground. The receiver, changeTabBackground and showMessageNum all work on tab 4's
 * views and the loginstatus flag, so the tabs must exist before any of them runs.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.fragment.Fragment_my;
import com.torvolix.zsrm.fragment.Fragment_shenghuo;
import com.torvolix.zsrm.fragment.Fragment_zixun;
import com.torvolix.zsrm.fragment.NavFragmentThree;
import com.torvolix.zsrm.fragment.NavFragmentTwo;
import com.torvolix.zsrm.interfac.IBackInterface;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "CutPasteId" })
public class MainActivity extends FragmentActivity  implements IBackInterface{

	private static final String TAG = "MainActivity";
	private LayoutInflater layoutInflater;
	public FragmentTabHost mTabHost;
	
	// 定义数组来存放Fragment界面
	private Class<?> fragmentArray[] = { Fragment_zixun.class,NavFragmentTwo.class,NavFragmentThree.class,
			Fragment_shenghuo.class,Fragment_my.class };

	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.tab_home_btn,R.drawable.tab_message_btn, R.drawable.tab_fuwu_btn,
			R.drawable.tab_square_btn, R.drawable.tab_more_btn};
	// The userInfo preferences; loginstatus is read from here on every onResume.
	private SharedPreferences sp;
	// Refreshed in onResume; it decides tab 4's label in getTabItemView and which icon the
	// receiver and changeTabBackground show.
	private boolean loginstatus;
	// Tab labels and navigation ids in navigation-list order. Index i of each list belongs to
	// fragmentArray[i], so both lists need at least five entries before initView runs.
	private List<String> titleList = new ArrayList<String>();
	private List<Integer> idList = new ArrayList<Integer>();
	// Set true only when a parse yields at least as many entries as fragmentArray has; a parse
	// failure leaves it unchanged.
	private boolean dataIsOk;
	// Static, so every instance shares the two-press back window; it stays true from the first
	// back press until the 2000 ms reset.
	private static Boolean isExit = false;
	
	/**
	 * 监听消息个数
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing extra yields -1, which is handled like 0. Only a result of exactly 1
			// switches tab 4 to the message icon, and nothing changes while logged out.
			int result = intent.getIntExtra("result", -1);
			if (loginstatus) {
				if (result == 1) {
					//登录状态，有消息，显示
					showMessageNum();
				} else {
					//登录状态，无消息，不显示
					((ImageView) mTabHost.getTabWidget().getChildAt(4)
							.findViewById(R.id.imageview)).setImageResource(R.drawable.tab_haslogin);
					TextView textView4 = (TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(R.id.textview);
					textView4.setText(titleList.get(4));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = SharedPrefsUtil.getInstance(this, "userInfo");
		layoutInflater = LayoutInflater.from(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("MessgeNum");
		filter.setPriority(Integer.MAX_VALUE);
		// Registered here and unregistered in onDestroy, so it lives for the whole activity; the
		// maximum priority only matters for ordered broadcasts.
		registerReceiver(myReceiver, filter);
		
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		
		//获取所有标签的信息
		SharedPreferences sharedPreferences = SharedPrefsUtil.getInstance(getApplicationContext(), "AppInfo");
		// An absent key gives an empty string, which makes the JSONObject constructor throw, so
		// the catch leaves both lists empty and dataIsOk as it was.
		String navigationInfo = sharedPreferences.getString("navigationInfo", "");
		titleList.clear();
		idList.clear();
		try {
			
			JSONObject jsonObject = new JSONObject(navigationInfo);
			JSONArray jsonArray = jsonObject.getJSONArray("navigationList");
			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				titleList.add(jsonObject2.getString("navigationName"));
				idList.add(jsonObject2.getInt("navigationId"));
			}
			// Five tabs need five entries. A list of four sets false; a list of six sets true, and
			// the sixth entry is never shown.
			if (titleList.size() >= fragmentArray.length) {
				
				dataIsOk = true;
			}else {
				
				dataIsOk = false;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		// 去掉底部Tab之间的分隔线
		mTabHost.getTabWidget().setDividerDrawable(null);

		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tag" + i).setIndicator(
					getTabItemView(i));
			Bundle bundle = new Bundle();
			// Each tab fragment receives its navigationId through the arguments Bundle; idList.get
			// throws if the list is shorter than five.
			bundle.putInt("navigationId", idList.get(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], bundle);

		}

		// A click listener set on a tab view replaces the widget's own tab switching, so each of
		// these listeners ends by calling setCurrentTab itself.
		mTabHost.getTabWidget().getChildTabViewAt(4).setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				
				boolean isDebug = App.DEBUG;
				MyApplication.clickNum++;
				int clickNum = MyApplication.clickNum;
				
				// Taps 6 to 9 show a countdown. At the seventh tap, 10 - 7 gives three more taps,
				// and the text says whether debug will be switched off or on, depending on
				// App.DEBUG.
				if (clickNum > 5 && clickNum <= 9) {
					
					if (isDebug) {
						
						Toast toast = Toast.makeText(MainActivity.this, "再点击" + (10 - clickNum) + "次" + "关闭debug模式", Toast.LENGTH_SHORT);
						showMyToast(toast, 1000);
					}else {
						
						Toast toast = Toast.makeText(MainActivity.this, "再点击" + (10 - clickNum) + "次" + "进入debug模式", Toast.LENGTH_SHORT);
						showMyToast(toast, 1000);
					}
				}else if (clickNum == 10) {
					
					if (isDebug) {
						
						Toast toast = Toast.makeText(MainActivity.this, "您已关闭debug模式", Toast.LENGTH_SHORT);
						showMyToast(toast, 1500);
						MyApplication.setDebug(false);
					}else {
						
						Toast toast = Toast.makeText(MainActivity.this, "您已进入debug模式", Toast.LENGTH_SHORT);
						showMyToast(toast, 1500);
						MyApplication.setDebug(true);
					}
					// Reset to -1 after the tenth tap, so the counter must climb past 5 again
					// before the countdown reappears. Because it lives in MyApplication,
					// recreating this activity does not clear it.
					MyApplication.clickNum = -1;
				}
				
				mTabHost.setCurrentTab(4);
			}
		});
		
		// Tabs 0, 1 and 3 store currentPage 0 and isSwitch true in the currentPager preferences
		// before switching; tab 2 keeps the default switching and writes nothing.
		mTabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SharedPreferences currentPager = SharedPrefsUtil.getInstance(MainActivity.this, "currentPager");
				currentPager.edit().putInt("currentPage", 0).commit();
				currentPager.edit().putBoolean("isSwitch", true).commit();
				mTabHost.setCurrentTab(0);				
			}
		});
		
		mTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SharedPreferences currentPager = SharedPrefsUtil.getInstance(MainActivity.this, "currentPager");
				currentPager.edit().putInt("currentPage", 0).commit();
				currentPager.edit().putBoolean("isSwitch", true).commit();
				mTabHost.setCurrentTab(1);
			}
		});
		
		mTabHost.getTabWidget().getChildTabViewAt(3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SharedPreferences currentPager = SharedPrefsUtil.getInstance(MainActivity.this, "currentPager");
				currentPager.edit().putInt("currentPage", 0).commit();
				currentPager.edit().putBoolean("isSwitch", true).commit();
				mTabHost.setCurrentTab(3);
			}
		});
	}

	/**
	 * 初始化每个Tab标签
	 * 
	 * @param index
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		
		View view = null;
		switch (index) {
		case 4:

			// Tab 4's label reflects loginstatus at build time only; changeTabBackground
			// overwrites both the icon and the label on each resume.
			if (loginstatus) {
				view = layoutInflater.inflate(R.layout.tab_item_view, null);
				ImageView imageView4 = (ImageView) view.findViewById(R.id.imageview);
				imageView4.setImageResource(mImageViewArray[index]);
				TextView textView4 = (TextView) view.findViewById(R.id.textview);
				textView4.setText(titleList.get(index));
			}else {
				view = layoutInflater.inflate(R.layout.tab_item_view, null);
				ImageView imageView4 = (ImageView) view.findViewById(R.id.imageview);
				imageView4.setImageResource(mImageViewArray[index]);
				TextView textView4 = (TextView) view.findViewById(R.id.textview);
				textView4.setText("未登录");
			}
			break;

		default:
			
			view = layoutInflater.inflate(R.layout.tab_item_view, null);
			// 设置Tab按钮的图标
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			imageView.setImageResource(mImageViewArray[index]);
			// 设置Tab按钮的文字
			TextView textView = (TextView) view.findViewById(R.id.textview);
			textView.setText(titleList.get(index));
			break;
		}
		return view;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this activity returns it to the first tab.
		mTabHost.setCurrentTab(0);
	}

	@Override
	public void setSelectedFragment(Fragment selectedFragment) {}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Also hands each result to the Umeng share SDK, which completes its share callbacks from
		// it.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			SharedPreferences sharedPreferences = SharedPrefsUtil.getInstance(this, "AppInfo");
			// While the AppInfo flag isFullPlay is true, back presses do nothing here; the
			// double-press exit applies only when it is false.
			boolean isFullPlay = sharedPreferences.getBoolean("isFullPlay", false);
			
			if (!isFullPlay) {
				exitBy2Click();
			}
		}
		// Returns false for every key without calling super.
		return false;
	}
	
	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		
		Timer tExit = null;

		// The first press arms isExit and schedules a reset after 2000 ms. A second press inside
		// that window finishes the activity; a press after it starts over.
		if (isExit == false) {
			
			isExit = true; // 准备退出
			MyToast.toast(MainActivity.this, "再按一次退出");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	    	
		// Read before the tabs are built, so getTabItemView and changeTabBackground see the
		// current login state.
		loginstatus = sp.getBoolean("loginstatus", false);
		
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
		App.isOpenMainActivity=true;
		
		// Tabs are built only once per activity instance; later resumes only redraw tab 4.
		if (mTabHost == null) {
		
			Log.i(TAG, "Tab标签为空");
			if (dataIsOk) {
				initView();
			}else {
				initData();
				// Re-parses once in case the navigation data changed since onCreate. If it is
				// still short, the early return after finish keeps initView from ever seeing fewer
				// than five ids.
				if (!dataIsOk) {
					// 导航数据不全：回到启动页重新获取
					startActivity(new Intent(this, WelcomeActivity.class));
					finish();
					return;
				}
				initView();
			}
		}
		
		// Runs on every resume, so login and msg_result changes made elsewhere show up when the
		// user comes back.
		changeTabBackground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.isOpenMainActivity=false;
		unregisterReceiver(myReceiver);
	}
	@Override
    protected void onPause() {
                  super.onPause();
                  MobclickAgent.onPageEnd("MainActivity");
          MobclickAgent.onPause(this);
     }
	
	
	private void showMyToast(final Toast toast, final int cnt) {
		
		final Timer timer = new Timer();
		// Shows the toast at once and would repeat it every 3000 ms. With cnt of 1000 or 1500, the
		// second timer cancels both first, so the toast appears once and is dismissed after cnt
		// ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				toast.show();
			}
		}, 0, 3000);
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				toast.cancel();
				timer.cancel();
			}
		}, cnt);
	}
	
	public void changeTabBackground() {

		// Tab 4 has three states. Logged out gives the default icon and 未登录. Logged in with
		// msg_result 0 gives tab_haslogin. Any other msg_result gives the message icon via
		// showMessageNum.
		if (loginstatus) {
			//登录状态，判断有没有消息
			SharedPreferences userInfo = SharedPrefsUtil.getInstance(this, "userInfo");
			int msgResult = userInfo.getInt("msg_result", 0);
			if (msgResult == 0) {
				//登录状态，无消息，不显示
				((ImageView) mTabHost.getTabWidget().getChildAt(4)
						.findViewById(R.id.imageview)).setImageResource(R.drawable.tab_haslogin);
				TextView textView4 = (TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(R.id.textview);
				textView4.setText(titleList.get(4));
			} else {
				//登录状态，有消息，显示
				showMessageNum();
			}
		}else {
			//不是登录状态，只是显示，未登录 的tab
			((ImageView) mTabHost.getTabWidget().getChildAt(4)
					.findViewById(R.id.imageview)).setImageResource(mImageViewArray[4]);
			TextView textView4 = (TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(R.id.textview);
			textView4.setText("未登录");
		}
	}
	
	// Shows the message icon next to the navigation title; used by both the receiver and
	// changeTabBackground.
	public void showMessageNum() {
		
		((ImageView) mTabHost.getTabWidget().getChildAt(4)
				.findViewById(R.id.imageview)).setImageResource(R.drawable.tab_msg_my);
		TextView textView4 = (TextView) mTabHost.getTabWidget().getChildAt(4)
				.findViewById(R.id.textview);
		textView4.setText(titleList.get(4));
	}
}
