/*
 * Stops the page's video when the fragment is hidden or paused, but only after isPlayPage(true)
 * has marked it as a play page; in all else it behaves like the news page.
 */
package com.torvolix.zsrm.fragment;

import android.webkit.WebView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.interfac.PlayPageCallBack;

/**
 * 视频栏目的页面：与资讯页相同，另记住是否为播放页，离开页面时停止播放
 */
public class PageFragment_shipin extends PageFragment_zixun implements PlayPageCallBack {
    private boolean isPlayPage = false;

    @Override
    public void isPlayPage(boolean isPlay) {
        isPlayPage = isPlay;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    private void stopPlay() {
        // stateLayout is null before the fragment's view exists, so no stop is sent then.
        if (isPlayPage && stateLayout != null) {
            WebView webview = findView(R.id.webview1);
            webview.loadUrl("javascript:stopPlay()");
        }
    }
}
