/*
 * Opens the web-page screens with a url extra built by page() and checks what their WebViews load.
 * It also checks how their clients and the bridges registered as "android" react: link routing and
 * the bridge on MoreProgramActivity, the title and live-video bridge on NavigationDetailActivity,
 * and the autoplay call on VideoTestActivity. The second test has EmptyActivity's client fetch an
 * image whose reply has no content type.
 */
package com.torvolix.zsrm.activity;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;
import com.torvolix.zsrm.app.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestCase {
    @Test
    public void moreNavigationVideoAndLivePages() throws Exception {
        String url = "http://app.newsportal.example/page/more/101-1.html";
        MoreProgramActivity more = start(MoreProgramActivity.class, page(MoreProgramActivity.class, url));
        ShadowWebView web = shadowOf((WebView) more.findViewById(R.id.webview_saixuan));
        // ShadowWebView records the last URL passed to loadUrl, so the test can see what the page
        // loaded without a real browser.
        assertEquals(url, web.getLastLoadedUrl());
        // a link to another site goes to the system, one on the page's host opens in the page
        WebView morePage = more.findViewById(R.id.webview_saixuan);
        // True means the WebView does not follow the link itself. For another host, the test then
        // expects an ACTION_VIEW intent for it, and the last loaded URL stays as it was.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(morePage, "http://other.example/a.html"));
        Intent outside = nextStarted(more);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/a.html", outside.getDataString());
        assertEquals(url, web.getLastLoadedUrl());
        String sameHost = "http://app.newsportal.example/page/more/101-2.html";
        // For the same host the client also returns true but loads the address in the page, so the
        // last loaded URL moves from 101-1 to 101-2.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(morePage, sameHost));
        assertEquals(sameHost, web.getLastLoadedUrl());
        // Calling the bridge's methods directly does what the page's script would do through
        // window.android.
        MoreProgramActivity.JsAndroidSaixuan moreJs = (MoreProgramActivity.JsAndroidSaixuan) web.getJavascriptInterface("android");
        String article = "http://app.newsportal.example/article/2.html";
        // Only the first argument is checked: it should become the url extra of the DetailActivity
        // that is started.
        moreJs.goDetail(article, "图集", 2, 0, 2);
        Intent next = nextStarted(more);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(article, next.getStringExtra("url"));
        moreJs.goBack();
        assertTrue(more.isFinishing());

        url = "http://static.videohub.example/appinfomation.php?id=1";
        NavigationDetailActivity navigation = start(NavigationDetailActivity.class,
                page(NavigationDetailActivity.class, url).putExtra("title", "用户协议"));
        assertEquals("用户协议", text(navigation, R.id.nav_title));
        web = shadowOf((WebView) navigation.findViewById(R.id.webview_navigation));
        assertEquals(url, web.getLastLoadedUrl());
        String live = "http://static.videohub.example/video/live.mp4";
        ((NavigationDetailActivity.NavigationJs) web.getJavascriptInterface("android")).goToLiveTv(live);
        next = nextStarted(navigation);
        assertEquals(BaoLiaoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(live, next.getStringExtra("videourl"));

        url = "http://app.newsportal.example/videotest/13.html";
        VideoTestActivity video = start(VideoTestActivity.class, page(VideoTestActivity.class, url));
        WebView videoPage = video.findViewById(R.id.wv_bao_liao);
        assertEquals(url, shadowOf(videoPage).getLastLoadedUrl());
        // Nothing really loads under Robolectric, so onPageFinished is called by hand; the client
        // should answer by loading the autoPlay() script URL.
        shadowOf(videoPage).getWebViewClient().onPageFinished(videoPage, url);
        assertEquals("javascript:autoPlay()", shadowOf(videoPage).getLastLoadedUrl());

        // isShown on the decor view holds only once the window is attached and visible, so this
        // checks that the live screen starts.
        assertTrue(start(LiveTvActivity.class).getWindow().getDecorView().isShown());
    }

    @Test
    public void emptyPageTakesAPictureWithoutContentType() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).normal = true; // WelcomeActivity has run
        String url = "http://app.newsportal.example/article/1.html";
        EmptyActivity empty = start(EmptyActivity.class, page(EmptyActivity.class, url));
        WebView view = empty.findViewById(R.id.webview_empty);
        // The next request for this path gets status 200 with the body "png" and no content type,
        // so the first byte read from the intercepted response is 'p'.
        StubServer.answerNextUntyped("/img/a1.png", 200, "png");
        WebResourceResponse picture = shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, "http://static.videohub.example/img/a1.png");
        assertEquals('p', picture.getData().read());
    }

    /**
     * Builds an explicit intent for the given screen carrying the page address under "url", the
     * extra the page screens here read.
     */
    private static Intent page(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
    }
}
