/*
 * Drives the comment flow against the stub server, one screen after another. A logged-in user
 * posts a comment and lands on the comment list. From there the user opens a thread whose first
 * load comes back empty, recovers through the retry button, replies to a reply, and sees that
 * reply when the thread is opened again. Each screen is started from the intent the previous one
 * started, so the steps only work in this order.
 */
package com.torvolix.zsrm;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.CommentActivity;
import com.torvolix.zsrm.activity.CommentDetailActivity;
import com.torvolix.zsrm.activity.CommentListActivity;
import com.torvolix.zsrm.app.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentsTest extends AppTestCase {
    @Test
    public void commentListDetailAndReply() throws Exception {
        login(PHONE, PASSWORD);
        ((MyApplication) RuntimeEnvironment.getApplication()).normal = true; // WelcomeActivity has run
        Intent write = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("globalid", 1).putExtra("title", "市政府召开新闻发布会 通报城市建设进展").putExtra("from", 1);
        CommentActivity comment = start(CommentActivity.class, write);
        type(comment, R.id.et_comment, "期待后续报道");
        click(comment, R.id.btn_commit);
        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // Posting is asynchronous, so this polls until the comment screen has started its next
        // screen. It then keeps that intent for the assertion and for starting the list.
        waitFor(() -> (next[0] = nextStarted(comment)) != null);
        assertEquals(CommentListActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(comment.isFinishing());
        assertTrue(StubServer.lastOverHttps("/api/comment_v2.php")); // the session travels over https

        // the list: the seeded thread with its replies, then the new comment
        CommentListActivity list = start(CommentListActivity.class, next[0]);
        ListView rows = list.findViewById(R.id.lv_comment_acl);
        waitFor(() -> rows.getAdapter() != null);
        // The two rows are the seeded thread and the comment just posted.
        assertEquals(2, rows.getAdapter().getCount());
        // CommentBox.row lays the list out at 480 by 4000 pixels first; without a layout the list
        // would have no child rows to read.
        View thread = CommentBox.row(rows, 0);
        assertEquals("同感，希望多发布这类消息。", text(thread, R.id.tv_comment_content_reply));
        assertEquals("期待后续报道", text(CommentBox.row(rows, 1), R.id.tv_comment_content));

        // "reply all" opens the thread with its replies; a thread reply with no comment shows the
        // fail view, and its retry loads the thread
        assertTrue(thread.findViewById(R.id.tv_reply_all).performClick());
        Intent open = nextStarted(list);
        assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());
        // Only the next detail request gets an empty list. The first load therefore shows the fail
        // view, and the retry reaches the seeded thread.
        StubServer.answerNext("/api/comment_detail_v2.php", 200, "{\"status\":1,\"result\":{\"list\":[]}}");
        CommentDetailActivity detail = start(CommentDetailActivity.class, open);
        View fail = detail.findViewById(R.id.fail_view);
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        click(detail, R.id.image_replay);
        // Moves the main looper's clock 300 ms so that work posted by the retry runs.
        MainScreenTest.idleFor(300);
        LinearLayout replies = detail.findViewById(R.id.ll_reply_mine_irm);
        // The reply rows start at child index 3, so 3 + 3 means three replies. The first of them,
        // at index 3, is 老李's reply to 小王.
        waitFor(() -> replies.getChildCount() == 3 + 3);
        assertEquals("老李@小王", text(replies.getChildAt(3), R.id.tv_reply_name_irm2));

        // a reply to 老李's reply reaches the server: the thread opened again shows it
        assertTrue(replies.getChildAt(3).performClick());
        // The empty submit must show its toast and leave the box open, because publish asserts
        // that the latest dialog is still showing before it types 谢谢.
        CommentBox.publish("");
        waitFor(() -> "输入不能为空".equals(lastToast()));
        CommentBox.publish("谢谢");
        waitFor(() -> "提交成功".equals(lastToast()));
        assertTrue(StubServer.lastOverHttps("/api/comment_v2.php"));
        // A fresh detail screen started from the same intent loads the thread from the server
        // again. The new reply is appended after the other three, giving 3 + 4 children with the
        // new row at index 3 + 3 = 6.
        LinearLayout again = start(CommentDetailActivity.class, open).findViewById(R.id.ll_reply_mine_irm);
        waitFor(() -> again.getChildCount() == 3 + 4);
        assertEquals("小王@老李", text(again.getChildAt(6), R.id.tv_reply_name_irm2));
        assertTrue(text(again.getChildAt(6), R.id.tv_reply_content_irm2).startsWith("谢谢"));
    }

    /**
     * Reads the text of the TextView with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
