package com.torvolix.zsrm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.WatchHistoryUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestCase {
    private static final String ARTICLE = "http://app.newsportal.example/article/1.html";
    private static final String VIDEO = "http://app.newsportal.example/article/13.html";

    @Test
    public void collectUncollectAndCommentWhenLoggedIn() throws Exception {
        login(PHONE, PASSWORD);
        DetailActivity first = open(ARTICLE, null);
        page(first, "getJs", "市政府召开新闻发布会 通报城市建设进展", 1, 0, "发布会通报进展。",
                "http://static.videohub.example/img/a1.jpg", ARTICLE, "1");
        click(first, R.id.image_collect);
        waitFor(() -> "添加收藏成功".equals(lastToast()));

        // the server keeps it: the page opened again shows the article as collected
        DetailActivity again = open(ARTICLE, null);
        page(again, "getJs", "市政府召开新闻发布会 通报城市建设进展", 1, 0, "发布会通报进展。",
                "http://static.videohub.example/img/a1.jpg", ARTICLE, "1");
        ImageView collect = again.findViewById(R.id.image_collect);
        waitFor(collect::isSelected);
        click(again, R.id.image_collect);
        waitFor(() -> "取消收藏成功".equals(lastToast()));
        assertTrue(!collect.isSelected());

        click(again, R.id.rl_comment);
        CommentBox.publish("");
        waitFor(() -> "输入不能为空".equals(lastToast()));
        CommentBox.publish("写得很清楚");
        waitFor(() -> "内容正在发送...".equals(lastToast()));
        assertTrue(NetUtil.getResponse(ARTICLE).body().string().contains("写得很清楚"));
    }

    @Test
    public void watchHistoryRecordedAndPlaybackResumed() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // not logged in: the progress goes into the local history, and the next visit resumes from it
        DetailActivity guest = openVideo(null);
        page(guest, "getPlayTime", 30, 120);
        assertEquals("30", new WatchHistoryUtil(guest).alterItemData("13").getWatch_length());
        DetailActivity back = openVideo(null);
        assertEquals("javascript:playVideo(30)", pageFinished(back));

        // logged in: the progress goes to the server, and playback resumes where the caller says
        login(PHONE, PASSWORD);
        DetailActivity user = openVideo("45");
        page(user, "getPlayTime", 60, 120);
        String history = "http://api.backend.example/api/watch_history_all.php?session="
                + prefs("userInfo").getString("sessionid", "");
        waitFor(() -> NetUtil.getResponse(history).body().string().contains("\"watch_length\":\"60\""));
        assertEquals("javascript:playVideo(45)", pageFinished(user));
    }

    @Test
    public void deepLinkKeepsItsPageOnTheAppHost() throws Exception {
        // a link without the url parameter is not a page: the screen closes instead of crashing
        assertTrue(deepLink("rhmt://detail").isFinishing());

        DetailActivity detail = deepLink("rhmt://detail?url=/article/1.html");
        WebView web = web(detail);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // a link to another site goes to the system, not into the page that has the bridge
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/a.html"));
        Intent outside = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/a.html", outside.getDataString());
        assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
        // a link on the app's host opens in the page as before
        assertTrue(client.shouldOverrideUrlLoading(web, VIDEO));
        assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
    }

    private static DetailActivity deepLink(String link) {
        return start(DetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link),
                RuntimeEnvironment.getApplication(), DetailActivity.class));
    }

    /** DetailActivity as JavaScriptObject.goDetail starts it (currentLength as the history list adds it). */
    private static DetailActivity open(String url, String currentLength) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("url", url).putExtra("title", "").putExtra("globalid", 0)
                .putExtra("from_type", 0).putExtra("type", 0);
        if (currentLength != null) {
            intent.putExtra("currentLength", currentLength);
        }
        return start(DetailActivity.class, intent);
    }

    private static DetailActivity openVideo(String currentLength) throws Exception {
        DetailActivity detail = open(VIDEO, currentLength);
        page(detail, "getJs", "视频：新闻发布会现场", 13, 3, "新闻发布会现场视频。",
                "http://static.videohub.example/img/a13.jpg", VIDEO, "1");
        return detail;
    }

    /** Calls the page bridge "detail" as the article page's script does. */
    private static void page(DetailActivity detail, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web(detail)).getJavascriptInterface("detail");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** The page has loaded: returns what the screen then loads into it. */
    private static String pageFinished(DetailActivity detail) {
        WebView web = web(detail);
        shadowOf(web).getWebViewClient().onPageFinished(web, VIDEO);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static WebView web(DetailActivity detail) {
        return detail.findViewById(R.id.webview_detail);
    }
}
