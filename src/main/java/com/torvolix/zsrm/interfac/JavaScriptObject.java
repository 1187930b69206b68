/*
 * Bridge whose @JavascriptInterface methods a WebView page calls to drive the Android side:
 * finishing the activity, starting detail, list and video screens with url and title extras,
 * switching MainActivity tabs, sharing the app, and reporting paging and autoplay state to the
 * hosting fragment. Play counts and the page's version string are kept in two SharedPreferences
 * files, "currentPager" and "AppInfo". Bridge calls arrive on a WebView background thread, so view
 * work is posted to the Handler, which runs on the thread that built this object. The fragment and
 * StateLayout are set only by the three-argument constructor.
 */
package com.torvolix.zsrm.interfac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.BaoLiaoDetailActivity;
import com.torvolix.zsrm.activity.BaoLiaoListActivity;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.MoreProgramActivity;
import com.torvolix.zsrm.activity.NavigationDetailActivity;
import com.torvolix.zsrm.activity.VideoTestActivity;
import com.torvolix.zsrm.fragment.PageFragment_zixun;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.ui.StateLayout;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.ShareUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class JavaScriptObject {
    public static final String TAG = "JavaScriptObject";
    /**
     * The "currentPager" preferences, holding per-content play counts keyed by content id and
     * stored as strings.
     */
    SharedPreferences sp;
    SharedPreferences appInfoSp;
    /**
     * One editor is made at construction and reused by every sendTime call, and each put is
     * committed at once.
     */
    SharedPreferences.Editor edit;
    Context mContext;
    Fragment mFragment;
    StateLayout stateLayout;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object.
     */
    Handler handler = new Handler();

    public JavaScriptObject(Context mContext) {
        this.mContext = mContext;
        sp = SharedPrefsUtil.getInstance(mContext, "currentPager");
        appInfoSp = SharedPrefsUtil.getInstance(mContext, "AppInfo");
        edit = sp.edit();
    }


    /**
     * Needed by cancelLoading, share, hasMoreData and judgeAutoPlay, which use stateLayout or
     * mFragment; the one-argument constructor leaves both null.
     */
    public JavaScriptObject(Context mContext, StateLayout stateLayout, Fragment mFragment) {
        this.stateLayout = stateLayout;
        this.mContext = mContext;
        this.mFragment = mFragment;
        sp = SharedPrefsUtil.getInstance(mContext, "currentPager");
        appInfoSp = SharedPrefsUtil.getInstance(mContext, "AppInfo");
        edit = sp.edit();
    }

    /**
     * mContext must be an Activity, or the cast throws.
     */
    @JavascriptInterface
    public void goBack() {
        ((Activity) mContext).finish();
    }

    /**
     * 在主线程中将stateLayout切换为内容视图
     */
    @JavascriptInterface
    public void cancelLoading() {
        // The worker thread only hands a Runnable to the Handler, so showContentView runs on the
        // Handler's thread and not on the bridge thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stateLayout.showContentView();
                    }
                });
            }
        };
        t.start();
    }


    @JavascriptInterface
    public String fun1FromAndroid(String name) {
        MyToast.toast(mContext, name);
        return "success";
    }

    //接收H5调用获取对应内容id的阅读播放计数
    @JavascriptInterface
    public String SendId(String playId) {
        // An unseen id gets "0": after sendTime("42", "7"), SendId("42") returns "7" while
        // SendId("43") returns "0".
        return sp.getString(playId, "0");
    }

    //接受H5返回的阅读播放计数，并保存到本地
    @JavascriptInterface
    public void sendTime(String playId, String count) {
        // The count is stored exactly as the page's string, unparsed, and committed synchronously
        // on the bridge thread.
        edit.putString(playId, count).commit();
    }

    public void fun2(String name) {

    }

    @JavascriptInterface
    public void goDetail(String url, String title, int globalid, int from_type, int type) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("globalid", globalid);
        intent.putExtra("from_type", from_type);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void goToMoreProgram(String url) {
        Intent intent = new Intent(mContext, MoreProgramActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void goNavigationDetail(String url, String title) {
        Intent intent = new Intent(mContext, NavigationDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void switchPages(final int firstLevel, final int secondLevel) {
        Thread t = new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // All three values are committed before setCurrentTab, so code run by the
                        // tab change already finds the sub-page index and flags; mContext must be
                        // a MainActivity for the cast.
                        SharedPreferences msp = SharedPrefsUtil.getInstance(mContext, "currentPager");
                        MainActivity mainActivity = (MainActivity) mContext;
                        msp.edit().putInt("currentPage", secondLevel).commit();
                        msp.edit().putBoolean("fromSwitch", true).commit();
                        msp.edit().putBoolean("isSwitch", false).commit();
                        // For example, switchPages(2, 1) commits currentPage = 1 and then selects
                        // tab index 2.
                        mainActivity.mTabHost.setCurrentTab(firstLevel);
                    }
                });
            }
        };
        t.start();
    }

    @JavascriptInterface
    public void goToBaoLiao() {
        Intent intent = new Intent(mContext, BaoLiaoListActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void goZhuanTiDetail(String url, String title) {
        Intent intent = new Intent(mContext, NavigationDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void goToLiveTv(String url) {
        // The url goes under the key "videourl" here, not "url" as in the other launchers.
        Intent intent = new Intent(mContext, BaoLiaoDetailActivity.class);
        intent.putExtra("videourl", url);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void goVideoTest(String url) {
        Intent intent = new Intent(mContext, VideoTestActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void share() {
        // Posted to the Handler so the share UI starts on its thread; mFragment must be attached,
        // since its activity hosts the share.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Icon and description come from "AppInfo" and default to empty strings when
                // missing; the title is the app_name resource and the link is App.ApkUrl.
                SharedPreferences sp = SharedPrefsUtil.getInstance(mContext, "AppInfo");
                String title = mContext.getResources().getString(R.string.app_name);
                String appIcon = sp.getString("app_icon", "");
                String text = sp.getString("content", "");
                PrintUtil.i(TAG, "推荐App相关信息获取：\ntitle : " + title + "\ntext : " + text + "\nurl : " + App.ApkUrl + "\n");
                Map<String, String> keyValueMap = new HashMap<>();
                keyValueMap.put("title", title);
                keyValueMap.put("text", text);
                keyValueMap.put("url", App.ApkUrl);
                keyValueMap.put("app_icon", appIcon);
                // All three listener methods are empty, so success, error and cancel of the share
                // are not reported back to the page.
                ShareUtil.shareApp(mFragment.getActivity(), keyValueMap, new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void hasMoreData(boolean hasMoreData) {
        // mFragment must be a PageFragment_zixun, which implements LoadMoreDataCallBack, or the
        // cast throws ClassCastException; the call runs on the bridge thread.
        LoadMoreDataCallBack callback = (PageFragment_zixun) mFragment;
        callback.ifHasMoreData(hasMoreData);
    }

    @JavascriptInterface
    public void judgeAutoPlay(boolean isautoplay) {
        // Same pattern: the hosting fragment must implement PlayPageCallBack, or the cast throws.
        PlayPageCallBack playCallBack = (PlayPageCallBack) mFragment;
        playCallBack.isPlayPage(isautoplay);
    }

    @JavascriptInterface
    public void getH5Version(String version) {
        // Saved in "AppInfo" under "h5_version", replacing any earlier value.
        appInfoSp.edit().putString("h5_version", version).commit();
    }

}
