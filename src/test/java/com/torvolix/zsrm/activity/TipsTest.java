/*
 * Tests the tips screens against the stub server. It covers paging of the all and mine lists on
 * pull-up, the list footer after failed loads, a refresh and a load-more whose replies arrive
 * together, failures while posting a tip, the reply screen on broken replies and on a tip with
 * none, and a full post with two photos through to the photo viewer and seeded replies. The
 * private helpers reach each tab's ListView through the fragment manager, build rows from the
 * adapter to read them, and send MotionEvents to mimic finger drags.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;
import com.torvolix.zsrm.bean.BaoLiaoItemBean;
import com.torvolix.zsrm.interfac.RefreshAndLoadMore;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TipsTest extends AppTestCase {
    /**
     * Content of the oldest seeded tip; it is expected as the last row of both lists once their
     * second page has loaded.
     */
    private static final String OLDEST = "小区门口路灯坏了好几天，晚上出行不便。";
    /**
     * Text typed into the submit form; after posting, it is expected to head the all list.
     */
    private static final String NEW = "桥下积水很深，车辆无法通行";

    @Test
    public void allAndMineLoadTheNextPageOnPullUp() throws Exception {
        login(PHONE, PASSWORD);
        String session = prefs("userInfo").getString("sessionid", "");
        int[] posted = {0};
        // Each reply bumps the counter and returns true, so the message counts as handled; the
        // array lets the lambda change a captured local.
        Handler replies = new Handler(Looper.getMainLooper(), msg -> ++posted[0] > 0);
        // 36 posts fill exactly one page. All then has 36 + 3 seeded = 39 tips (pages of 36 and
        // 3), and mine has 36 + 1 = 37, with page 2 holding only the seeded tip.
        for (int n = 1; n <= 36; n++) {
            UserUtil.baoliaoCommit(session, "路面", "第" + n + "条：路面破损", "0", "", replies);
        }
        waitFor(() -> posted[0] == 36);

        // pages of 36: all has 39 tips (3 seeded), mine 37 (1 seeded)
        ActivityController<BaoLiaoListActivity> screen = Robolectric.buildActivity(BaoLiaoListActivity.class).setup();
        ListView all = list(screen.get(), 0);
        ListView mine = list(screen.get(), 1);
        for (int visit = 0; visit < 2; visit++) {
            // the second time after a tip was opened and closed: page 1 again, then page 2 again
            waitFor(() -> count(all) == 36 && count(mine) == 36);
            pullUp(all);
            waitFor(() -> count(all) == 39);
            // Index 38 is the 39th and last row of all; in mine the same tip is at index 36, the
            // 37th row.
            assertEquals(OLDEST, content(all, 38));
            pullUp(mine);
            waitFor(() -> count(mine) == 37);
            assertEquals(OLDEST, content(mine, 36));
            // The mine list is expected to be fetched over HTTPS, unlike a request without the
            // session.
            assertTrue(StubServer.lastOverHttps("/api/baoliao_list_info.php")); // my tips carry the session
            // Five seconds of idle clock let delayed work from the load-more run before the pause
            // and resume, after which the second pass expects page 1 again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            screen.pause().resume();
        }

        // a broken page, an empty one, an error status or no network: the footer says so
        waitFor(() -> count(all) == 36 && count(mine) == 36);
        ShadowConnectivityManager net = shadowOf(network());
        NetworkInfo online = network().getActiveNetworkInfo();
        // Four failing cases: HTML instead of JSON, status 1 with an empty list, an empty body
        // answered with status 500, and null for no network.
        for (String reply : new String[] {"<html>", "{\"status\":1,\"result\":{\"list\":[]}}", "", null}) {
            if (reply == null) {
                net.setActiveNetworkInfo(null);
            } else {
                StubServer.answerNext(LIST, reply.isEmpty() ? 500 : 200, reply);
            }
            pullUp(all);
            footerShows(all, "加载失败");
            // The network is restored after every case, so the next case fails only for its own
            // reason.
            net.setActiveNetworkInfo(online);
        }

        // a refresh and a load-more whose pages are both back before either is shown: page 1,
        // then page 2
        RefreshAndLoadMore lists = (RefreshAndLoadMore) screen.get().getSupportFragmentManager().getFragments().get(0);
        lists.refreshData();
        // Polls for up to 200 × 50 ms = 10 s until the main looper has something queued, that is,
        // the refresh reply has arrived but is not yet shown.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        // Load-more is started while the refresh result is still queued. The final count of 39
        // shows page 1 was applied first and page 2 appended after it, not the other way round.
        lists.loadMoreData();
        Thread.sleep(1000);
        settle(1000);
        assertEquals(39, count(all));
    }

    @Test
    public void aBrokenOrLostSubmitReplyClosesTheDialogWithAFailure() throws Exception {
        login(PHONE, PASSWORD);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg");
        // A 100-byte file gives the picker result a real path to name.
        Files.write(photo.toPath(), new byte[100]);
        BaoliaoActivity submit = start(BaoliaoActivity.class);
        type(submit, R.id.et_content_bla, NEW);
        // the commit reply empty, the upload reply not JSON, then no network
        for (String path : new String[] {"/api/baoliao.php", "/api/file_upload.php", null}) {
            if (path == null) {
                shadowOf(network()).setActiveNetworkInfo(null);
            } else {
                // Only the upload path gets "<html>"; the commit path gets an empty body.
                StubServer.answerNext(path, 200, path.contains("upload") ? "<html>" : "");
            }
            if (path != null && path.contains("upload")) {
                // The photo is attached only in the upload round, by passing the screen a
                // SELECTED_PHOTOS result directly instead of going through the picker.
                submit.onActivityResult(233, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                        new ArrayList<>(Arrays.asList(photo.getPath()))));
            }
            click(submit, R.id.bt_publish_bla);
            // The dialog is read after the click, so it is the one this round opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> !dialog.isShowing());
            assertEquals("提交失败", lastToast());
            // The form must stay open because the next round reuses the same screen.
            assertFalse(submit.isFinishing());
        }
    }

    @Test
    public void replyScreenFailsOnABrokenReplyAndShowsATipWithoutReplies() throws Exception {
        BaoLiaoItemBean tip = new BaoLiaoItemBean();
        tip.setContentID(2);
        tip.setContent("公园里的樱花开了，分享几张照片。");
        // Content id 2 matches the seeded tip that has no replies; the bean travels to the screen
        // as the itembean extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BaoliaoReplyActivity.class).putExtra("itembean", tip);
        // a reply that is not JSON, then an error status: the fail view with its retry
        for (int status : new int[] {200, 500}) {
            StubServer.answerNext("/api/baoliao_detail.php", status, "<html>");
            BaoliaoReplyActivity broken = start(BaoliaoReplyActivity.class, open);
            waitFor(() -> broken.findViewById(R.id.fail_view).isShown());
        }
        // the seeded tip 2 has no replies: the tip itself is shown
        BaoliaoReplyActivity replies = start(BaoliaoReplyActivity.class, open);
        // The content view may not be in the layout until the detail arrives, hence the null check
        // inside the wait.
        waitFor(() -> {
            View content = replies.findViewById(R.id.tv_baoliao_content_reply);
            return content != null && content.isShown();
        });
        assertEquals(tip.getContent(), text(replies, R.id.tv_baoliao_content_reply));
    }

    @Test
    public void tipWithPhotosIsPostedThenRepliesAndPhotoAreShown() throws Exception {
        login(PHONE, PASSWORD);
        File first = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bridge1.jpg");
        File second = new File(first.getParent(), "bridge2.jpg");
        // The two files have different contents (1500 zero bytes, then UTF-8 text), so the byte
        // comparison later shows which photo the viewer served.
        Files.write(first.toPath(), new byte[1500]);
        Files.write(second.toPath(), "第二张".getBytes("UTF-8"));
        BaoliaoActivity submit = start(BaoliaoActivity.class);
        RecyclerView photos = submit.findViewById(R.id.rv_bla);
        View add = photos.getChildAt(0);
        // Before any photo is chosen, child 0 is the add cell; a swipe whose start and end are the
        // same point is a tap at its centre.
        swipe(photos, add.getWidth() / 2f, add.getHeight() / 2f, add.getHeight() / 2f);
        ShadowActivity.IntentForResult picker = shadowOf(submit).getNextStartedActivityForResult();
        Intent chosen = new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())));
        // receiveResult hands the chosen paths to the activity as if the picker had closed; with
        // two photos the adapter is expected to hold 3 items.
        shadowOf(submit).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
        assertEquals(3, photos.getAdapter().getItemCount());
        // The preview is filled later, so the wait is for the first cell's drawable.
        waitFor(() -> ((ImageView) photos.getChildAt(0)).getDrawable() != null);
        type(submit, R.id.et_content_bla, NEW);
        click(submit, R.id.bt_publish_bla);
        waitFor(submit::isFinishing);
        assertEquals("提交成功，等待审核", lastToast());

        // the new tip heads the list; its second photo opens in the viewer, served as uploaded
        BaoLiaoListActivity tips = start(BaoLiaoListActivity.class);
        ListView all = list(tips, 0);
        // Four rows: the three seeded tips and the new one.
        waitFor(() -> count(all) == 4);
        assertEquals(NEW, content(all, 0));
        assertTrue(row(all, 0).findViewById(R.id.photo2).performClick());
        // nextStarted gives the intent the photo tap started, and start opens the viewer with it.
        BaoLiaoDetailActivity viewer = start(BaoLiaoDetailActivity.class, nextStarted(tips));
        ShadowWebView page = shadowOf((WebView) viewer.findViewById(R.id.wv_bao_liao));
        assertEquals("file:///android_asset/img/img.html", page.getLastLoadedUrl());
        BaoLiaoDetailActivity.ShowPhoto js = (BaoLiaoDetailActivity.ShowPhoto) page.getJavascriptInterface("android");
        // showPicture gives an address that is fetched through NetUtil; its bytes must equal the
        // second file, so the upload kept both the order and the content.
        assertArrayEquals(Files.readAllBytes(second.toPath()), NetUtil.getResponse(js.showPicture()).body().bytes());
        js.goBack();
        assertTrue(viewer.isFinishing());

        // a tip with replies (seeded) opens them
        assertTrue(row(all, 1).findViewById(R.id.tv_baoliao_content).performClick());
        BaoliaoReplyActivity replies = start(BaoliaoReplyActivity.class, nextStarted(tips));
        ListView replyList = replies.findViewById(R.id.lv_reply);
        waitFor(() -> replyList.getAdapter() != null && replyList.getAdapter().getCount() == 2);
        // Position 1 is the second reply, built fresh from the adapter so it does not depend on
        // what is on screen.
        View reply = replyList.getAdapter().getView(1, null, replyList);
        assertEquals("已转交市政部门。", ((TextView) reply.findViewById(R.id.tv_replycontent)).getText().toString());
    }

    /**
     * The list path whose next reply the failure cases replace.
     */
    private static final String LIST = "/api/baoliao_list_info.php";

    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Runs the clock until the list's footer shows the text, then until it can be pulled again. */
    private static void footerShows(ListView list, String text) throws Exception {
        // The footer is taken as the third child (index 2) of the list's parent, so this depends
        // on the layout's child order.
        TextView footer = (TextView) ((ViewGroup) list.getParent()).getChildAt(2);
        waitFor(() -> {
            // Each check advances the clock 100 ms, so footer text set after a delay can appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text.equals(footer.getText().toString());
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The list of tab 0 (all) or 1 (mine). */
    private static ListView list(BaoLiaoListActivity tips, int tab) {
        // Each tab's fragment holds its ListView under content_view; the index follows the order
        // of fragments in the manager.
        return tips.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.content_view);
    }

    private static int count(ListView list) {
        // The adapter is set only when a page arrives, so a list without one counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView builds the row from scratch, so rows scrolled off screen can
        // be read too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String content(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_baoliao_content)).getText().toString();
    }

    /** Scrolls to the end and drags the list up past the footer. */
    private static void pullUp(ListView list) {
        // Selecting the last item scrolls to the end, so the drag starts from the bottom of the
        // list.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag goes to the list's parent, from y 300 to y 100 at x 50, which is 200 px upward.
        swipe((View) list.getParent(), 50, 300, 100);
    }

    /** A finger put down at (x, from), moved to (x, to) and lifted. */
    private static void swipe(View view, float x, float from, float to) {
        // All three events share the down time t; the up event is stamped 50 ms later, and
        // metaState 0 means no modifier keys.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, to, 0));
    }
}
