/*
 * Supplies a two-page fragment pager. Its pages come from a list given through setData, and each
 * page receives the stored session id as its sessionId argument when the pager asks for it.
 */
package com.torvolix.zsrm.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvolix.zsrm.fragment.BaoLiaoFragmentAll;
import com.torvolix.zsrm.fragment.BaoLiaoFragmentMy;

import java.util.List;

/**
 * 报料Fragment适配器
 */
public class BaoLiaoFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page titles indexed by position; the array needs at least two entries because getCount is
     * fixed at 2.
     */
    private String[] mTitles;
    private List<Fragment> mFragmentList;
    private String mSessionId;

    public BaoLiaoFragmentPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mTitles = titles;
    }

    /**
     * Must be called before the pager requests a page, because getItem reads mFragmentList without
     * a null check.
     */
    public void setData(List<Fragment> fragmentList, String sessionId) {
        mFragmentList = fragmentList;
        mSessionId = sessionId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position 0 must hold a BaoLiaoFragmentAll and position 1 a BaoLiaoFragmentMy, or the
        // casts throw ClassCastException. Each page gets a fresh Bundle carrying the session id.
        switch (position) {
            case 0:
                fragment = (BaoLiaoFragmentAll) mFragmentList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("sessionId", mSessionId);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = (BaoLiaoFragmentMy) mFragmentList.get(position);
                Bundle bundle2 = new Bundle();
                bundle2.putString("sessionId", mSessionId);
                fragment.setArguments(bundle2);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is fixed and does not depend on the list size.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
