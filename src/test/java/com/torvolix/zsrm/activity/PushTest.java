/*
 * Opens the screens a push message leads to, each with an intent carrying a url extra, after
 * WelcomeActivity has been started and finished once. The first test expects the pages to load the
 * url and SysmsgActivity to stay open. The second takes the network away so ShowPushActivity shows
 * its fail view, then restores the network and expects the replay button to load the url.
 */
package com.torvolix.zsrm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {
    @Test
    public void pushedPagesShowTheirUrl() throws Exception {
        // the app has started normally (opened cold, these screens restart the app)
        start(WelcomeActivity.class).finish();

        String url = "http://app.newsportal.example/article/1.html";
        ShowPushActivity push = start(ShowPushActivity.class, push(ShowPushActivity.class, url));
        WebView pushPage = push.findViewById(R.id.webview_empty);
        // The load on this screen is waited for, not asserted at once, so the test allows it to
        // happen after start returns.
        waitFor(() -> url.equals(shadowOf(pushPage).getLastLoadedUrl()));

        EmptyActivity empty = start(EmptyActivity.class, push(EmptyActivity.class, url));
        assertEquals(url, shadowOf((WebView) empty.findViewById(R.id.webview_empty)).getLastLoadedUrl());

        SysmsgActivity sysmsg = start(SysmsgActivity.class, push(SysmsgActivity.class, url));
        assertFalse(sysmsg.isFinishing());
    }

    @Test
    public void pushedPageOfflineShowsTheFailViewAndRetries() throws Exception {
        start(WelcomeActivity.class).finish();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back; with null, getActiveNetworkInfo
        // reports no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        String url = "http://app.newsportal.example/article/1.html";
        ShowPushActivity push = start(ShowPushActivity.class, push(ShowPushActivity.class, url));
        waitFor(() -> push.findViewById(R.id.fail_view).getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Only after the network is back is the replay tap expected to load the same url.
        click(push, R.id.image_replay);
        WebView pushPage = push.findViewById(R.id.webview_empty);
        waitFor(() -> url.equals(shadowOf(pushPage).getLastLoadedUrl()));
    }

    /**
     * Builds the explicit intent a push screen receives; the test passes only the url extra.
     */
    private static Intent push(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
    }
}
