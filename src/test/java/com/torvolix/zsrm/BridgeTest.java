/*
 * Robolectric test of the JavaScript bridge that a news page fragment gives its web page, calling
 * the bridge's methods directly as page script would. Starting from the main screen, it checks
 * that navigation calls start the expected screens with the passed values as extras. It also
 * checks that the page's WebViewClient keeps off-host links out of the view. Play times, loading
 * state, sharing, load-more, tab switching and stop-on-leave are checked through the main screen's
 * views.
 */
package com.torvolix.zsrm;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.BaoLiaoDetailActivity;
import com.torvolix.zsrm.activity.BaoLiaoListActivity;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.MoreProgramActivity;
import com.torvolix.zsrm.activity.NavigationDetailActivity;
import com.torvolix.zsrm.activity.VideoTestActivity;
import com.torvolix.zsrm.fragment.Fragment_zixun;
import com.torvolix.zsrm.fragment.NavFragmentTwo;
import com.torvolix.zsrm.fragment.PageFragment_zixun;
import com.torvolix.zsrm.interfac.JavaScriptObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


import static com.torvolix.zsrm.MainScreenTest.idleFor;
import static com.torvolix.zsrm.MainScreenTest.page;
import static com.torvolix.zsrm.MainScreenTest.pull;
import static com.torvolix.zsrm.MainScreenTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTestCase {
    /**
     * Used both as a target passed to bridge calls and as a link on the page's own host.
     */
    private static final String URL = "http://app.newsportal.example/page/x.html";

    /**
     * Takes the next intent the main screen started and fails unless it targets the given screen.
     */
    private static Intent started(MainActivity main, Class<?> screen) {
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The bridge a page fragment gives its page (as PageFragment_zixun.initData builds it). */
    private static JavaScriptObject bridge(PageFragment_zixun page) {
        // The bridge gets the tab fragment's activity, the page's state layout and the page
        // itself.
        return new JavaScriptObject(page.getParentFragment().getActivity(), page.stateLayout, page);
    }

    @Test
    public void pageCallsOpenScreensAndDriveTheMainScreen() throws Exception {
        MainActivity main = MainScreenTest.startMain();
        Fragment_zixun news = (Fragment_zixun) tab(main, 0);
        PageFragment_zixun page = page(news, news.viewpager, 0);
        JavaScriptObject js = bridge(page);

        // The arguments map in order to the url, title, globalid, from_type and type extras.
        js.goDetail(URL, "标题", 7, 2, 1);
        Intent detail = started(main, DetailActivity.class);
        assertEquals(URL, detail.getStringExtra("url"));
        assertEquals("标题", detail.getStringExtra("title"));
        assertEquals(7, detail.getIntExtra("globalid", 0));
        assertEquals(2, detail.getIntExtra("from_type", 0));
        assertEquals(1, detail.getIntExtra("type", 0));
        js.goToMoreProgram(URL);
        assertEquals(URL, started(main, MoreProgramActivity.class).getStringExtra("url"));
        js.goNavigationDetail(URL, "导航");
        assertEquals("导航", started(main, NavigationDetailActivity.class).getStringExtra("title"));
        // A topic opens the same navigation detail screen as goNavigationDetail.
        js.goZhuanTiDetail(URL, "专题");
        Intent topic = started(main, NavigationDetailActivity.class);
        assertEquals(URL, topic.getStringExtra("url"));
        assertEquals("专题", topic.getStringExtra("title"));
        js.goToBaoLiao();
        started(main, BaoLiaoListActivity.class);
        // Live TV opens BaoLiaoDetailActivity with the address passed as videourl.
        js.goToLiveTv(URL);
        assertEquals(URL, started(main, BaoLiaoDetailActivity.class).getStringExtra("videourl"));
        js.goVideoTest(URL);
        assertEquals(URL, started(main, VideoTestActivity.class).getStringExtra("url"));

        // local files may not reach other files or sites; a link to another site goes to the system,
        // one on the page's host opens in the page
        WebView view = page.getView().findViewById(R.id.webview1);
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        // Recorded to show that the off-host link below loads nothing into the view.
        String pageUrl = shadowOf(view).getLastLoadedUrl();
        // Returning true means the view does not load the link itself; instead it goes out as an
        // ACTION_VIEW intent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/a.html"));
        Intent outside = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/a.html", outside.getDataString());
        assertEquals(pageUrl, shadowOf(view).getLastLoadedUrl());
        // The client also takes a same-host link and loads it into this view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, URL));
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());

        // the page's play counts are kept on the device
        js.sendTime("7", "35");
        // SendId returns the time stored by sendTime, and "0" for an id that was never sent.
        assertEquals("35", js.SendId("7"));
        assertEquals("0", js.SendId("8"));

        // the page is ready: its loading view gives way to the page
        js.cancelLoading();
        // The effect of cancelLoading is awaited on the main looper rather than checked at once.
        waitFor(() -> page.stateLayout.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.refresh_view).getVisibility());

        // share the app: the board shows the share text and download link init stored
        js.share();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_name), shadowOf(board).getTitle().toString());
        assertEquals("新闻资讯与视频，尽在掌握。\nhttp://static.videohub.example/apk/app-release.apk",
                ((TextView) shadowOf(board).getView()).getText().toString());
        board.dismiss();

        // load more answered by the page: more data, and the 5 s timeout no longer ends it as failed
        ViewGroup refresh = page.getView().findViewById(R.id.refresh_view);
        // The third child of the refresh view is the load-more footer.
        TextView footer = (TextView) refresh.getChildAt(2);
        // A negative pull drags upward and starts load-more.
        pull(refresh, -300);
        js.hasMoreData(true);
        idleFor(600);
        assertEquals("加载成功", footer.getText().toString());
        // Past the 5 s timeout, the footer goes back to its idle text rather than a failure text.
        idleFor(5000);
        assertEquals("上拉加载更多", footer.getText().toString());

        // switch to the second page of the video tab
        js.switchPages(1, 1);
        waitFor(() -> main.mTabHost.getCurrentTab() == 1);
        Fragment video = tab(main, 1);
        ViewPager pager = ((NavFragmentTwo) video).viewpager;
        assertEquals(1, pager.getCurrentItem());

        // a play page is stopped when the user leaves it
        PageFragment_zixun player = page(video, pager, 1);
        // Marks this page as one that plays, so leaving it must stop playback.
        bridge(player).judgeAutoPlay(true);
        ViewGroup titles = (ViewGroup) ((ViewGroup) video.getView().findViewById(R.id.tab_layout2)).getChildAt(0);
        // Tapping the first title leaves the play page for page 0.
        assertTrue(titles.getChildAt(0).performClick());
        idleFor(100);
        assertEquals(0, pager.getCurrentItem());
        // Leaving sends stopPlay() to the page's WebView.
        assertEquals("javascript:stopPlay()",
                shadowOf((WebView) player.getView().findViewById(R.id.webview1)).getLastLoadedUrl());
    }
}
