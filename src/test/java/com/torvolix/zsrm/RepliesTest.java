package com.torvolix.zsrm;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.BaoliaoReplyMeActivity;
import com.torvolix.zsrm.activity.CommentReplyActivity;
import com.torvolix.zsrm.activity.CommentReplyMeDetailActivity;
import com.torvolix.zsrm.service.MessageNumService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RepliesTest extends AppTestCase {
    @Test
    public void commentAndTipRepliesToMe() throws Exception {
        login(PHONE, PASSWORD);
        StubServer.addTipReply(1, "编辑部", "已安排维修");
        Robolectric.buildService(MessageNumService.class).create().startCommand(0, 1);
        waitFor(() -> "1".equals(prefs("userInfo").getString("disclose", "")));

        // comment replies: opening them clears the comment badge only, a tip reply is still unread
        CommentReplyActivity comments = start(CommentReplyActivity.class);
        assertEquals("0", prefs("userInfo").getString("comment", ""));
        assertEquals("1", prefs("userInfo").getString("disclose", ""));
        assertEquals(1, prefs("userInfo").getInt("msg_result", 0));
        ListView list = comments.findViewById(R.id.lv_comment_reply_acr);
        waitFor(() -> list.getAdapter() != null);
        View row = CommentBox.row(list, 0);
        assertEquals("发布会信息很及时，点赞！", text(row, R.id.tv_comment_irm));
        assertEquals("全部评论（3条）", text(row, R.id.tv_all_reply_irm));
        LinearLayout shown = row.findViewById(R.id.ll_reply_mine_irm);
        assertEquals(3 + 2, shown.getChildCount());
        assertEquals("老李@小王", text(shown.getChildAt(3), R.id.tv_reply_name_irm2));

        // replying inline: a reply that is not JSON takes the loading box down with a failure toast
        StubServer.answerNext("/api/comment_v2.php", 200, "<html>502 Bad Gateway</html>");
        assertTrue(shown.getChildAt(3).performClick());
        CommentBox.publish("谢谢关注");
        waitFor(() -> "评论失败".equals(lastToast()) && !ShadowDialog.getLatestDialog().isShowing());

        // replying inline: the list comes back from the server with the reply counted
        assertTrue(shown.getChildAt(3).performClick());
        CommentBox.publish("谢谢关注");
        waitFor(() -> "全部评论（4条）".equals(text(CommentBox.row(list, 0), R.id.tv_all_reply_irm)));

        // "show all": every reply to the comment, the new one last
        assertTrue(CommentBox.row(list, 0).findViewById(R.id.tv_show_all_irm).performClick());
        Intent all = nextStarted(comments);
        assertEquals(CommentReplyMeDetailActivity.class.getName(), all.getComponent().getClassName());
        // a thread that is not JSON shows no data; one whose total exceeds its list shows the list
        StubServer.answerNext("/api/my_comment_all.php", 200, "<html>502 Bad Gateway</html>");
        start(CommentReplyMeDetailActivity.class, all);
        waitFor(() -> "暂无数据".equals(lastToast()));
        StubServer.answerNext("/api/my_comment_all.php", 200, "{\"status\":1,\"result\":{\"total\":99,"
                + "\"userpic\":\"\",\"list\":[{\"secusername\":\"老李\",\"seccontent\":\"同感\",\"secdate\":\"10:00\"}]}}");
        LinearLayout one = start(CommentReplyMeDetailActivity.class, all).findViewById(R.id.ll_reply_mine_irm);
        waitFor(() -> one.getChildCount() == 3 + 1);
        LinearLayout replies = start(CommentReplyMeDetailActivity.class, all).findViewById(R.id.ll_reply_mine_irm);
        waitFor(() -> replies.getChildCount() == 3 + 4);
        assertTrue(text(replies.getChildAt(6), R.id.tv_reply_content_irm2).startsWith("谢谢关注"));

        // tip replies: the newsroom's new reply is listed, and both badges are now clear
        BaoliaoReplyMeActivity tips = start(BaoliaoReplyMeActivity.class);
        assertEquals("0", prefs("userInfo").getString("disclose", ""));
        assertEquals(0, prefs("userInfo").getInt("msg_result", -1));
        ListView tipList = tips.findViewById(R.id.lv_abrm);
        waitFor(() -> tipList.getAdapter() != null);
        View tip = CommentBox.row(tipList, 0);
        assertEquals("小区门口路灯坏了好几天，晚上出行不便。", text(tip, R.id.tv_content_user_ibrm));
        LinearLayout tipReplies = tip.findViewById(R.id.ll_reply_me_ibrm);
        assertEquals(3, tipReplies.getChildCount());
        assertEquals("已安排维修", text(tipReplies.getChildAt(2), R.id.tv_reply_content_ibra));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
