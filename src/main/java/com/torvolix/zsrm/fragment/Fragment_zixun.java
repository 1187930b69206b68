/*
 * Builds the same tabbed pager of PageFragment_zixun pages as Fragment_shenghuo, one per
 * NavigationBean for the "navigationId" argument. It does not remember the selected tab, and it
 * adds a search button that opens SearchActivity. Analytics page tracking is started in onResume
 * and ended in onPause.
 */
package com.torvolix.zsrm.fragment;

import android.content.Intent;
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
import com.torvolix.zsrm.activity.SearchActivity;
import com.torvolix.zsrm.adapter.SimpleFragmentPagerAdapter;
import com.torvolix.zsrm.bean.NavigationBean;
import com.torvolix.zsrm.ui.SlidingTabLayout;
import com.torvolix.zsrm.utils.NavigationUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Fragment_zixun extends Fragment {
	public static final String TAG = "Fragment_zixun";

	public ViewPager viewpager;
	private SimpleFragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragmentLIs = new ArrayList<Fragment>();
	private List<NavigationBean> navigationBeanList = new ArrayList<>();

	private int navigationId;

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must return a bundle or this line throws; a missing "navigationId" key
		// yields 0.
		navigationId = getArguments().getInt("navigationId");
		navigationBeanList = NavigationUtils.getNavigationBean(getActivity(), navigationId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clearing first keeps the page count equal to the navigation count when the view is
		// recreated.
		fragmentLIs.clear();
		for (int i = 0; i < navigationBeanList.size(); i++) {
			PageFragment_zixun fmPageItem = new PageFragment_zixun();
			fragmentLIs.add(fmPageItem);
		}

		View view = inflater.inflate(R.layout.fragment_zixun, container, false);
		SlidingTabLayout mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);

		FragmentManager childFragmentManager = getChildFragmentManager();
		pagerAdapter = new SimpleFragmentPagerAdapter(childFragmentManager, getActivity(), 1);
		pagerAdapter.setData(fragmentLIs, navigationBeanList);
		viewpager.setAdapter(pagerAdapter);

		mTabLayout.setTabTitleTextSize(15);//这里需要给一个初始值

		mTabLayout.setTitleTextColor(getResources().getColor(R.color.main_color),getResources().getColor(R.color.black));
		// 拿到第一个View，然后确定长度
		TextView tempText = new TextView(getContext());
		// The tab strip width comes from the first title's measured width at text size 15. An
		// empty navigation list throws here.
		tempText.setText(navigationBeanList.get(0).getNavigationName());
		tempText.setTextSize(15);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tempText.measure(spec, spec);
		int width = tempText.getMeasuredWidth();

		mTabLayout.setTabStripWidth(width);
		mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_color));

		mTabLayout.setDistributeEvenly(true); // 均匀分布
		mTabLayout.setViewPager(viewpager);
		// The search icon opens SearchActivity with no extras.
		view.findViewById(R.id.iv_search_fz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start and resume calls are paired with the end and pause calls in onPause, so
		// each visit is reported under TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this.getContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this.getContext());
	}

}
