/*
 * Supplies a ViewPager with fragments that setData hands in, pairing each one by index with a
 * NavigationBean that gives the tab title and a URL. The page value given at construction decides
 * which fragment class the list is cast to: 1 for the zixun fragment, 2 for the shipin fragment.
 * getItem gives each fragment a Bundle with its position and URL. setData must be called before
 * the pager asks for the count, and getItemPosition returning POSITION_NONE makes every page count
 * as changed on each notifyDataSetChanged.
 */
package com.torvolix.zsrm.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvolix.zsrm.bean.NavigationBean;
import com.torvolix.zsrm.fragment.PageFragment_shipin;
import com.torvolix.zsrm.fragment.PageFragment_zixun;

import java.util.ArrayList;
import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 3;
    /**
     * Holds the fragment from the last getItem; when page is neither 1 nor 2, it is returned
     * unchanged, which is null before any match.
     */
    private Fragment frag;
    private List<Fragment> fragmentLIs = new ArrayList<>();
    private List<NavigationBean> beanList;
    private int page;

    public SimpleFragmentPagerAdapter(FragmentManager fm, Context context, int page) {
        super(fm);
        this.page = page;
    }

    public void setData(List<Fragment> fraglis, List<NavigationBean> navibeanlis) {
        this.beanList = navibeanlis;
        this.fragmentLIs = fraglis;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment at that position must be of the class that page selects, or the cast throws
        // a ClassCastException.
        switch (page) {
            case 1:
                PageFragment_zixun zi = (PageFragment_zixun) fragmentLIs.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("ARG_PAGE", position);//fragment中的界面用来加载的页面信息
                bundle.putString("ARG_PAGE_URL", beanList.get(position).getNavigationUrl());
                zi.setarguments(bundle);
                frag = zi;
                break;
            case 2:
                PageFragment_shipin sp = (PageFragment_shipin) fragmentLIs.get(position);
                Bundle bundle_sp = new Bundle();
                bundle_sp.putInt("ARG_PAGE", position);//fragment中的界面用来加载的页面信息
                bundle_sp.putString("ARG_PAGE_URL", beanList.get(position).getNavigationUrl());
                sp.setarguments(bundle_sp);
                frag = sp;
                break;
        }
        return frag;
    }

    //必须得重写
    @Override
    public int getCount() {
        // The count comes from the navigation list, so the fragment list must have at least as
        // many entries.
        return beanList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return beanList.get(position).getNavigationName();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
