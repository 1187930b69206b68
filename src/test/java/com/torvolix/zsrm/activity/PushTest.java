package com.torvolix.zsrm.activity;

import android.content.Intent;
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
        waitFor(() -> url.equals(shadowOf(pushPage).getLastLoadedUrl()));

        EmptyActivity empty = start(EmptyActivity.class, push(EmptyActivity.class, url));
        assertEquals(url, shadowOf((WebView) empty.findViewById(R.id.webview_empty)).getLastLoadedUrl());

        SysmsgActivity sysmsg = start(SysmsgActivity.class, push(SysmsgActivity.class, url));
        assertFalse(sysmsg.isFinishing());
    }

    private static Intent push(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
    }
}
