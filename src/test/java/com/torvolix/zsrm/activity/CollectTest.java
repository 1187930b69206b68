/*
 * Checks the collections page's JavaScript bridge after login: the page loads, the bridge's
 * getSessionId hands the stored session to the page, and goDetail starts DetailActivity with the
 * article URL. After the WebView client is asked about a URL on another host, a bridge call must
 * not load the session into the page.
 */
package com.torvolix.zsrm.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CollectTest extends AppTestCase {
    @Test
    public void collectionsPageGetsTheSessionAndOpensArticles() throws Exception {
        login(PHONE, PASSWORD);
        String session = prefs("userInfo").getString("sessionid", "");
        CollectActivity collect = start(CollectActivity.class);
        WebView page = collect.findViewById(R.id.wv_collect_ca);
        ShadowWebView web = shadowOf(page);
        assertEquals("http://app.newsportal.example/html/shoucang.html", web.getLastLoadedUrl());

        // The bridge object is registered under the name "android", which is how the page reaches
        // it.
        CollectActivity.JsAndroidCollect bridge = (CollectActivity.JsAndroidCollect) web.getJavascriptInterface("android");
        bridge.getSessionId();
        // The bridge's answer is posted to the main looper, so idling it lets the javascript: URL
        // be loaded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getSessionId('" + session + "')", web.getLastLoadedUrl());

        String article = "http://app.newsportal.example/article/1.html";
        bridge.goDetail(article, "发布会", 1, 0, 0);
        Intent detail = nextStarted(collect);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(article, detail.getStringExtra("url"));

        // a page of another host that calls the bridge does not get the session
        web.getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/x.html");
        bridge.getSessionId();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://other.example/x.html", web.getLastLoadedUrl());
    }
}
