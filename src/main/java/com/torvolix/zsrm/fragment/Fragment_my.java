/*
 * Shows the "my" profile screen: the user's avatar and name, and a menu whose taps open other
 * screens or start an app share. onCreateView registers a receiver for the "MessgeNum" broadcast,
 * inflates the layout, wires the views and opens the "userInfo" preferences into loginSp. onResume
 * redraws the profile from loginSp and sets the two message indicators from stored counts. The
 * receiver updates the same indicators while the fragment is alive. onClick and initLoginStatus
 * both read loginSp, so initData must run before them; it does, because onCreateView precedes any
 * click or onResume.
 */
package com.torvolix.zsrm.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.AboutActivity;
import com.torvolix.zsrm.activity.BaoliaoReplyMeActivity;
import com.torvolix.zsrm.activity.CollectActivity;
import com.torvolix.zsrm.activity.CommentReplyActivity;
import com.torvolix.zsrm.activity.FankuiActivity;
import com.torvolix.zsrm.activity.LoginActivity;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.SettingActivity;
import com.torvolix.zsrm.activity.UserCenterActivity;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.interfac.IBackInterface;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.ShareUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class Fragment_my extends Fragment implements View.OnClickListener {

	public static final String TAG = "Fragment_my";

	private View view;

	private IBackInterface backInterface;
	private ImageView imgUserIcon = null;
	private TextView tvUserName = null;
	private SharedPreferences loginSp;
	private ImageView userBgIv;

	private TextView replayTv;
	private TextView minshengTv;

	/**
	 * Passes the broadcast's "result", "comment" and "disclose" extras to hasNewMsg. The icons are
	 * chosen only from the two strings, and a missing extra arrives as null, which hasNewMsg
	 * treats as zero.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("result",-1);
			String comment = intent.getStringExtra("comment");
			String disclose = intent.getStringExtra("disclose");
			hasNewMsg(result, comment, disclose);
		}
	};

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MessgeNum");
		// Priority only matters for ordered broadcasts, where the highest value lets this receiver
		// run before lower-priority ones.
		intentFilter.setPriority(Integer.MAX_VALUE);
		this.getActivity().registerReceiver(myReceiver, intentFilter);

		// Inflating with a null parent means the root's layout_* attributes have no parent to
		// apply to. The InflateParams suppression on the method silences the lint warning for this
		// call.
		view = inflater.inflate(R.layout.fragment_my, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		userBgIv = (ImageView) view.findViewById(R.id.iv_user_bg);
		imgUserIcon = (ImageView) view.findViewById(R.id.img_user_icon);
		imgUserIcon.setOnClickListener(this);
		tvUserName = (TextView) view.findViewById(R.id.tv_userName);
		// The host activity must implement IBackInterface, or this cast throws ClassCastException.
		backInterface = (IBackInterface) getActivity();
		backInterface.setSelectedFragment(this);
		TextView myCollectTv = (TextView) view.findViewById(R.id.tv_collect_fm);
		myCollectTv.setOnClickListener(this);
		TextView feedBackTv = (TextView) view.findViewById(R.id.tv_fankui_fm);
		feedBackTv.setOnClickListener(this);
		TextView tuijianTv = (TextView) view.findViewById(R.id.tv_tuijian_fm);
		tuijianTv.setOnClickListener(this);
		TextView settingTv = (TextView) view.findViewById(R.id.tv_setting_fm);
		settingTv.setOnClickListener(this);
		TextView aboutTv = (TextView) view.findViewById(R.id.tv_about_fm);
		aboutTv.setOnClickListener(this);
		replayTv = (TextView) view.findViewById(R.id.tv_reply_fm);
		replayTv.setOnClickListener(this);
		minshengTv = (TextView) view.findViewById(R.id.tv_minsheng_fm);
		minshengTv.setOnClickListener(this);
	}

	private void initData() {
		// 获取登录信息
		loginSp = SharedPrefsUtil.getInstance(getContext(), "userInfo");

	}

	@Override
	public void onClick(View v) {
		// The flag is read on every tap, so a login or logout done on another screen takes effect
		// without rebuilding the view.
		boolean isLogin = loginSp.getBoolean("loginstatus", false);
		Intent intent = new Intent();
		// Avatar, collect, reply, minsheng and fankui taps open their screen only when logged in
		// and open LoginActivity otherwise. About and setting open directly, and tuijian starts a
		// share instead of opening a screen.
		switch (v.getId()) {
		case R.id.img_user_icon:
			if (isLogin) {
				intent.setClass(getActivity(), UserCenterActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_collect_fm:
			if (isLogin) {
				intent.setClass(getActivity(), CollectActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_reply_fm:
			if (isLogin) {
				intent.setClass(getActivity(), CommentReplyActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_minsheng_fm:
			if (isLogin) {
				intent.setClass(getActivity(), BaoliaoReplyMeActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_fankui_fm:
			if (isLogin) {
				intent.setClass(getActivity(), FankuiActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_tuijian_fm:
			// 直接拿到缓存中的信息
			SharedPreferences sp = SharedPrefsUtil.getInstance(getActivity(), "AppInfo");
			// Both values fall back to an empty string when nothing has been cached, so the share
			// still goes out, just without text or icon.
			String appIcon = sp.getString("app_icon", "");
			String text = sp.getString("content", "");
			PrintUtil.i(TAG, "推荐App相关信息获取：\ntext : " + text +"\nurl : " + App.ApkUrl + "\nappIcon : " + appIcon);
			// 标题，文字，网址，图标
			Map<String, String> keyValueMap = new HashMap();
			keyValueMap.put("title", getResources().getString(R.string.app_name));
			keyValueMap.put("text", text);
			keyValueMap.put("url", App.ApkUrl);
			keyValueMap.put("app_icon", appIcon);
			ShareUtil.shareApp(getActivity(),keyValueMap,new UMShareListener() {

				@Override
				public void onResult(SHARE_MEDIA arg0) {
					// A successful share assumes the host is MainActivity (otherwise the cast
					// fails) and switches its tab host to index 4.
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.mTabHost.setCurrentTab(4);
				}
				@Override
				public void onError(SHARE_MEDIA arg0, Throwable arg1) {
				}
				@Override
				public void onCancel(SHARE_MEDIA arg0) {
				}
			});
			break;
		case R.id.tv_about_fm:
			intent.setClass(getContext(),AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_setting_fm:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(getContext());
		// The profile is redrawn first, then the indicators. Defaults of "0" and 0 mean that with
		// nothing stored, both rows show their plain icons.
		initLoginStatus();
		// 在进入我的界面的时候刷新消息提示
		SharedPreferences sp = SharedPrefsUtil.getInstance(getContext(), "userInfo");
		String comment = sp.getString("comment", "0");
		String disclose = sp.getString("disclose", "0");
		int result = sp.getInt("msg_result",0);
		hasNewMsg(result, comment, disclose);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(getContext());
		// Resets the shared MyApplication.clickNum counter every time this fragment leaves the
		// foreground.
		MyApplication.clickNum = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so it can complete the share flow started in
		// onClick and reach its listener.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}

	// 获取用户信息
	private void initLoginStatus() {
		// When logged in, shows the cached username in white, loads the avatar URL and uses the
		// logged-in background. Otherwise shows "未登录" in black with the default background and the
		// default image. In both cases Glide loads a centre-cropped bitmap, and the overridden
		// setResource wraps it in a circular RoundedBitmapDrawable instead of setting the square
		// bitmap.
		boolean loginStatus = loginSp.getBoolean("loginstatus", false);
		// 如果已经登录
		if (loginStatus) {
			// 从本地缓存读取信息
			String userName = loginSp.getString("username", "");
			String userIcon = loginSp.getString("avatar", "");

			// 设置用户名信息
			tvUserName.setText(userName);
			tvUserName.setTextColor(Color.WHITE);
			Glide.with(getActivity()).load(userIcon).asBitmap().centerCrop().into(new BitmapImageViewTarget(imgUserIcon) {
				@Override
				protected void setResource(Bitmap resource) {
					RoundedBitmapDrawable circularBitmapDrawable =
							RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
					circularBitmapDrawable.setCircular(true);
					imgUserIcon.setImageDrawable(circularBitmapDrawable);
				}
			});
			// 设置背景
			userBgIv.setImageResource(R.drawable.img_user_bg_login);
		} else {
			tvUserName.setText("未登录");
			tvUserName.setTextColor(Color.BLACK);
			userBgIv.setImageResource(R.drawable.img_user_bg);
			Glide.with(getActivity()).load(R.drawable.img_moren).asBitmap().centerCrop().into(new BitmapImageViewTarget(imgUserIcon) {
				@Override
				protected void setResource(Bitmap resource) {
					RoundedBitmapDrawable circularBitmapDrawable =
							RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
					circularBitmapDrawable.setCircular(true);
					imgUserIcon.setImageDrawable(circularBitmapDrawable);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreateView registered, so the activity stops delivering
		// broadcasts to this fragment.
		getActivity().unregisterReceiver(myReceiver);
	}

	// 评论和爆料回复变成实心
	private void hasNewMsg(int result, String comment, String disclose) {
		PrintUtil.i(TAG, "result : \tcomment : " + comment + "\tdisclose : " + disclose);

		// A literal "null" string and a missing value both count as zero. After this, an empty
		// string leaves that row unchanged, and any other value that is not a count counts as
		// zero.
		if("null".equals(comment) || comment == null) {
			comment = "0";
		}
		if("null".equals(disclose) || disclose == null) {
			disclose = "0";
		}
		if (!TextUtils.isEmpty(comment)) {
			Drawable rePlayTvLeft;
			// A count of one or more (digits only, not all zeros) shows the unread icon, anything
			// else the plain one.
			if(comment.matches("\\d*[1-9]\\d*")) {
				rePlayTvLeft = getResources().getDrawable(R.drawable.img_comment_reply_msg);
			} else {
				rePlayTvLeft = getResources().getDrawable(R.drawable.img_comment_reply_me);
			}
			Drawable rePlayTvRight = getResources().getDrawable(R.drawable.img_right);
			// setCompoundDrawables draws with each drawable's existing bounds, so both are given
			// their minimum size first; without bounds they would not appear. The right arrow is
			// set again because the call replaces all four drawables.
			rePlayTvLeft.setBounds(0, 0, rePlayTvLeft.getMinimumWidth(), rePlayTvLeft.getMinimumHeight());
			rePlayTvRight.setBounds(0, 0, rePlayTvRight.getMinimumWidth(), rePlayTvRight.getMinimumHeight());
			replayTv.setCompoundDrawables(rePlayTvLeft, null, rePlayTvRight, null);
		}
		if (!TextUtils.isEmpty(disclose)) {
			Drawable minshengTvLeft;
			if(disclose.matches("\\d*[1-9]\\d*")) {
				minshengTvLeft = getResources().getDrawable(R.drawable.img_minsheng_msg);
			} else {
				minshengTvLeft = getResources().getDrawable(R.drawable.img_minsheng);
			}
			Drawable minshengTvRight = getResources().getDrawable(R.drawable.img_right);
			minshengTvLeft.setBounds(0, 0, minshengTvLeft.getMinimumWidth(), minshengTvLeft.getMinimumHeight());
			minshengTvRight.setBounds(0, 0, minshengTvRight.getMinimumWidth(), minshengTvRight.getMinimumHeight());
			minshengTv.setCompoundDrawables(minshengTvLeft, null, minshengTvRight, null);
		}

	}

}
