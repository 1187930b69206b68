/*
 * Shows two swipeable tabs of tip-off lists, everyone's and the user's own, under a floating add
 * button. onCreate puts the two fragments into fragmentList and hands that list and the titles
 * array to the pager adapter, and the TabLayout builds its tabs from that adapter. onResume reads
 * sessionId from the "userInfo" preferences, and each tap of the add button uses it to choose
 * between LoginActivity and BaoliaoActivity. hideView and showView slide the add button out of
 * view and back in.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.BaoLiaoFragmentPagerAdapter;
import com.torvolix.zsrm.fragment.BaoLiaoFragmentAll;
import com.torvolix.zsrm.fragment.BaoLiaoFragmentMy;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆料列表：大家的爆料和我的爆料两个页签
 */
@SuppressLint("NewApi")
public class BaoLiaoListActivity extends FragmentActivity {
	private static final String TAG = "BaoLiaoListActivity";
	// 创建fragment的集合
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	// 标题数组
	private String[] titles = { "大家的爆料", "我的爆料" };
	// 标题栏的返回按钮
	private ImageView back;
	// 添加爆料的按钮
	private ImageView iv_add_baoliao;

	// ViewPager
	private ViewPager viewpager;

	// 两个爆料的fragment
	private BaoLiaoFragmentAll fragment1 = new BaoLiaoFragmentAll();
	private BaoLiaoFragmentMy fragment2 = new BaoLiaoFragmentMy();

	private SharedPreferences sp;
	/**
	 * Read again in every onResume, so a login finished in LoginActivity takes effect when the
	 * user comes back here.
	 */
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bao_liao_list);

		// fragment1 is added before fragment2, in the same order as the titles array.
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		sp = SharedPrefsUtil.getInstance(this, "userInfo");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		sessionId = sp.getString("sessionid", "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加爆料的按钮
		iv_add_baoliao = (ImageView) findViewById(R.id.iv_add_baoliao);
		iv_add_baoliao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats both null and "" as not logged in.
				if (TextUtils.isEmpty(sessionId)) {
					// 跳到登录的页面
					Intent intent = new Intent(BaoLiaoListActivity.this,
							LoginActivity.class);
					intent.putExtra("isFrom", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(BaoLiaoListActivity.this,
							BaoliaoActivity.class);
					startActivity(intent);
				}
			}
		});
		TabLayout tab_layout = (TabLayout) findViewById(R.id.tab_layout);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		FragmentManager fm = getSupportFragmentManager();
		BaoLiaoFragmentPagerAdapter adapter = new BaoLiaoFragmentPagerAdapter(fm, titles);
		// 初始化数据
		adapter.setData(fragmentList, sessionId);
		viewpager.setAdapter(adapter);
		// The adapter is set on the pager before this call, so the tabs can be built from it
		// straight away; MODE_FIXED shares the width between the two tabs instead of scrolling.
		tab_layout.setupWithViewPager(viewpager);
		tab_layout.setTabMode(TabLayout.MODE_FIXED);
	}

	/**
	 * 隐藏悬浮按钮
	 */
	public void hideView() {
		// Visibility stays VISIBLE until the slide ends, so only a finished hide leaves the button
		// GONE.
		if (iv_add_baoliao != null && iv_add_baoliao.getVisibility() == View.VISIBLE) {
			// Moves only the drawing, from the button's place to 250 pixels lower, over 1000 ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 250);
			animation.setDuration(1000);
			iv_add_baoliao.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Without fillAfter the button would jump back when the slide ends, so GONE is
					// set here to keep it out of sight.
					iv_add_baoliao.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 显示悬浮的按钮
	 */
	public void showView() {
		// Only a button left GONE by a finished hide is brought back; a VISIBLE or INVISIBLE
		// button is left alone.
		if (iv_add_baoliao != null && iv_add_baoliao.getVisibility() == View.GONE) {
			// The button stays hidden while it slides back in; onAnimationEnd makes it VISIBLE.
			iv_add_baoliao.setVisibility(View.INVISIBLE);

			// The reverse of hideView: starts 250 pixels below and slides up to its resting place
			// over 1000 ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 250, 0);
			animation.setDuration(1000);
			iv_add_baoliao.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					iv_add_baoliao.setVisibility(View.VISIBLE);
				}
			});


		}
	}

}
