/*
 * Loads the about page and checks its URL and that file access is off, then plays the page's title
 * and load end through the WebView's clients. The end of the load must run getVersion with
 * App.versionName in the page, show the WebView and keep the no-signal panel hidden.
 */
package com.torvolix.zsrm.activity;

import android.view.View;
import android.webkit.WebView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;
import com.torvolix.zsrm.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestCase {
    @Test
    public void aboutPageGetsTheVersion() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        WebView page = about.findViewById(R.id.wv_about);
        ShadowWebView web = shadowOf(page);
        String url = web.getLastLoadedUrl();
        // the page with the bridge comes over https, and may not read local files
        assertEquals("https://media-portal.example/html/about.html", url);
        assertFalse(page.getSettings().getAllowFileAccess());

        // the page arrives: its title, then the load ends
        web.getWebChromeClient().onReceivedTitle(page, "关于我们");
        // Only after onPageFinished does the activity load the javascript: URL that hands the
        // version to the page.
        web.getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:getVersion('" + App.versionName + "')", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.rl_nosignal_aa).getVisibility());
    }
}
