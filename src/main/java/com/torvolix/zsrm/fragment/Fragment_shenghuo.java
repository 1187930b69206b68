/*
 * Builds a tabbed pager with one PageFragment_zixun page per NavigationBean returned for the
 * "navigationId" argument, and remembers the selected tab in the "currentPager" preferences.
 * onPageSelected saves each selected position as "currentPage", except the first selection after
 * another part of the app sets "fromSwitch". onResume restores the saved page, or page 0 after
 * another part of the app sets "isSwitch".
 */
package com.torvolix.zsrm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.SimpleFragmentPagerAdapter;
import com.torvolix.zsrm.bean.NavigationBean;
import com.torvolix.zsrm.ui.SlidingTabLayout;
import com.torvolix.zsrm.utils.NavigationUtils;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Fragment_shenghuo extends Fragment {

	private static final String TAG = Fragment_shenghuo.class.getSimpleName();
	public ViewPager viewpager;
	private int navigationId;
	private SimpleFragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragmentLIs = new ArrayList<Fragment>();
	private List<NavigationBean> navigationBeanList = new ArrayList<>();

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an arguments bundle: with none, getArguments() returns null and this line throws.
		// A missing key yields 0.
		navigationId = getArguments().getInt("navigationId");
		navigationBeanList = NavigationUtils.getNavigationBean(getActivity(), navigationId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The page list is cleared first, so a recreated view holds one page per navigation entry
		// rather than piling up new pages each time.
		fragmentLIs.clear();
		for (int i = 0; i < navigationBeanList.size(); i++) {
			PageFragment_zixun fmPageItem = new PageFragment_zixun();
			fragmentLIs.add(fmPageItem);
		}

		View view = inflater.inflate(R.layout.fragment_shenghuo, container, false);
		SlidingTabLayout mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				SharedPreferences sp = SharedPrefsUtil.getInstance(getActivity(), "currentPager");
				boolean fromSwitch = sp.getBoolean("fromSwitch", false);
				// A set "fromSwitch" flag is consumed by exactly one selection, and that position
				// is not saved. Every later selection stores its position for onResume to restore.
				if(fromSwitch) {
					sp.edit().putBoolean("fromSwitch", false).commit();
				} else {
					sp.edit().putInt("currentPage", position).commit();
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		FragmentManager childFragmentManager = getChildFragmentManager();
		pagerAdapter = new SimpleFragmentPagerAdapter(childFragmentManager, getActivity(), 1);
		pagerAdapter.setData(fragmentLIs, navigationBeanList);
		viewpager.setAdapter(pagerAdapter);

		mTabLayout.setTabTitleTextSize(15);//这里需要给一个初始值

		mTabLayout.setTitleTextColor(getResources().getColor(R.color.main_color),getResources().getColor(R.color.black));
		// 拿到第一个View，然后确定长度
		TextView tempText = new TextView(getContext());
		tempText.setText(navigationBeanList.get(0).getNavigationName());
		tempText.setTextSize(15);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tempText.measure(spec, spec);
		int width = tempText.getMeasuredWidth();

		mTabLayout.setTabStripWidth(width);
		mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_color));

		mTabLayout.setDistributeEvenly(true); // 均匀分布
		mTabLayout.setViewPager(viewpager);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(getContext());
		// 根据标记确定跳到具体的fragment
		SharedPreferences sp = SharedPrefsUtil.getInstance(getActivity(), "currentPager");
		boolean isSwitch = sp.getBoolean("isSwitch", false);
		// For example, with "currentPage" saved as 3 and "isSwitch" true, the page is reset to 0
		// and the flag is cleared, so only this resume is affected.
		if(isSwitch) {
			sp.edit().putInt("currentPage", 0).commit();
			sp.edit().putBoolean("isSwitch", false).commit();
		}
		int currentPage = sp.getInt("currentPage", 0);
		// If this changes the page, onPageSelected fires and stores the same position again,
		// unless "fromSwitch" is set.
		viewpager.setCurrentItem(currentPage);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(getContext());
	}
}
