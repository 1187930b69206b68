/*
 * Builds a tabbed pager with one PageFragment_zixun per navigation entry loaded for the
 * "navigationId" argument. onCreate loads the entries, and onCreateView pairs them with fresh page
 * fragments in a SimpleFragmentPagerAdapter on the child fragment manager, then links a
 * SlidingTabLayout to the ViewPager. The tab strip width comes from the measured width of the
 * first entry's title. onResume and onPause report page visibility and session time to Umeng
 * analytics.
 */
package com.torvolix.zsrm.fragment;

import android.annotation.SuppressLint;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
public class NavFragmentThree extends Fragment {
    private static final String TAG = "NavFragmentThree";
    private int navigationId;

    private List<Fragment> fragmentLIs = new ArrayList<>();
    private List<NavigationBean> navigationBeanList = new ArrayList<>();

    public ViewPager viewpager;
    private SimpleFragmentPagerAdapter pagerAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment must be created with an arguments bundle; the entries loaded here are kept
        // for every later onCreateView.
        navigationId = arguments.getInt("navigationId");
        navigationBeanList = NavigationUtils.getNavigationBean(getActivity(), navigationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again on the same instance when its view is rebuilt, so the list is
        // emptied first; otherwise three entries would give six fragments on the second pass.
        fragmentLIs.clear();
        for (int i = 0; i < navigationBeanList.size(); i++) {
            PageFragment_zixun fragment = new PageFragment_zixun();
            fragmentLIs.add(fragment);
        }

        View inflate = inflater.inflate(R.layout.fragment_fuwu, container, false);
        SlidingTabLayout mTabLayout = (SlidingTabLayout) inflate.findViewById(R.id.stl_nav_three);
        viewpager = (ViewPager) inflate.findViewById(R.id.vp_nav_three);
        FragmentManager childFragmentManager = getChildFragmentManager();
        pagerAdapter = new SimpleFragmentPagerAdapter(childFragmentManager, getActivity(), 1);
        pagerAdapter.setData(fragmentLIs, navigationBeanList);
        viewpager.setAdapter(pagerAdapter);
        mTabLayout.setTabTitleTextSize(15);
        mTabLayout.setTitleTextColor(getResources().getColor(R.color.main_color), getResources().getColor(R.color.black));// 设置tab的标题颜色,从上到下为选中状态的颜色，未选中状态的颜色
        TextView tempText = new TextView(getContext());
        // Index 0 is read, so at least one navigation entry must be loaded; the text size of 15
        // matches the tab title size set above.
        tempText.setText(navigationBeanList.get(0).getNavigationName());
        tempText.setTextSize(15);
        // UNSPECIFIED with size 0 lets the TextView take its natural width, so a title measuring
        // 90 px yields a 90 px strip.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tempText.measure(spec, spec);
        int measuredWidth = tempText.getMeasuredWidth();
        mTabLayout.setTabStripWidth(measuredWidth);
        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_color));
        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setViewPager(viewpager);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(getContext());  //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd uses the same TAG as onPageStart so the two calls pair up for this page.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getContext());
    }

}
