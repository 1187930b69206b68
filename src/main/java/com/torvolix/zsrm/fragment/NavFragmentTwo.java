/*
 * Shows one PageFragment_shipin per navigation entry for the "navigationId" argument in a
 * ViewPager with a SlidingTabLayout, and keeps the selected page in the "currentPager" shared
 * preferences. Page changes store their position as "currentPage", but a change made while the
 * "fromSwitch" flag is set only clears that flag. onResume moves the pager back to the stored
 * page, or to page 0 when "isSwitch" is set. Umeng analytics receives page start, page end and
 * session time.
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

public class NavFragmentTwo extends Fragment {
    private static final String TAG = NavFragmentTwo.class.getSimpleName();
    private int navigationId;

    private List<Fragment> fragmentLIs = new ArrayList<>();
    private List<NavigationBean> navigationBeanList = new ArrayList<>();

    public ViewPager viewpager;
    private SimpleFragmentPagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        navigationId = arguments.getInt("navigationId");
        // Requires an arguments bundle; the loaded entries are reused by each onCreateView.
        navigationBeanList = NavigationUtils.getNavigationBean(getActivity(), navigationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Emptied because onCreateView can run again for a rebuilt view; without this, each pass
        // would append another full set of page fragments.
        fragmentLIs.clear();
        for (int i = 0; i < navigationBeanList.size(); i++) {
            PageFragment_shipin fragment = new PageFragment_shipin();
            fragmentLIs.add(fragment);
        }
        View inflate = inflater.inflate(R.layout.fragment_shipin, container, false);
        SlidingTabLayout mTabLayout = (SlidingTabLayout) inflate.findViewById(R.id.tab_layout2);
        viewpager = (ViewPager) inflate.findViewById(R.id.viewpager2);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The preferences are read on each selection, so the current flag values are
                // always used.
                SharedPreferences countSp = SharedPrefsUtil.getInstance(getActivity(), "currentPager");
                boolean fromSwitch = countSp.getBoolean("fromSwitch", false);
                // For example, with currentPage 2 stored, a flagged jump to page 0 leaves
                // currentPage at 2 and resets fromSwitch, while a later swipe to page 1 stores 1.
                if (fromSwitch) {
                    //带有fromSwitch标记的页面改变只清除标记,currentPage不变
                    countSp.edit().putBoolean("fromSwitch", false).commit();
                } else {
                    //否则记住当前的位置
                    countSp.edit().putInt("currentPage", position).commit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        FragmentManager childFragmentManager = getChildFragmentManager();
        pagerAdapter = new SimpleFragmentPagerAdapter(childFragmentManager, getActivity(), 2);
        pagerAdapter.setData(fragmentLIs, navigationBeanList);
        viewpager.setAdapter(pagerAdapter);
        mTabLayout.setTabTitleTextSize(15);
        mTabLayout.setTitleTextColor(getResources().getColor(R.color.main_color), getResources().getColor(R.color.black));// 设置tab的标题颜色,从上到下为选中状态的颜色，未选中状态的颜色

        TextView tempText = new TextView(getContext());
        // Index 0 is read, so at least one navigation entry must exist; the text size of 15
        // matches the tab title size.
        tempText.setText(navigationBeanList.get(0).getNavigationName());
        tempText.setTextSize(15);
        // Measured with no width limit, so the strip width equals the first title's natural text
        // width.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tempText.measure(spec, spec);
        int measuredWidth = tempText.getMeasuredWidth();

        mTabLayout.setTabStripWidth(measuredWidth);
        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_color));//设置底部滚动的线的颜色
        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setViewPager(viewpager);
        return inflate;
    }

    //设置当前的viewPager的页面
    public void setCurrentPager(int item) {
        // Works only after onCreateView has assigned viewpager; moving to a different page also
        // fires onPageSelected above.
        viewpager.setCurrentItem(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(getContext());  //统计时长
        // "isSwitch" resets the stored page to 0 once and is then cleared. Otherwise the last
        // stored page is restored.
        SharedPreferences countSp = SharedPrefsUtil.getInstance(getActivity(), "currentPager");
        boolean isSwitch = countSp.getBoolean("isSwitch", false);
        if (isSwitch) {
            // Written before the read below so that the reset takes effect during this same
            // resume.
            countSp.edit().putInt("currentPage", 0).commit();
            countSp.edit().putBoolean("isSwitch", false).commit();
        }
        int currentPage = countSp.getInt("currentPage", 0);
        // If this changes the page, onPageSelected runs and stores the position again unless
        // fromSwitch is set.
        viewpager.setCurrentItem(currentPage);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same TAG as onPageStart so the page span is closed.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getContext());
    }


}
