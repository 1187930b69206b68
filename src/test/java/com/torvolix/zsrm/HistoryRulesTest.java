/*
 * Checks that WatchHistoryUtil keeps one local row per globalid. A second addData for a globalid
 * replaces that row's values instead of adding a row, and deleting by globalid removes only the
 * matching row.
 */
package com.torvolix.zsrm;

import com.torvolix.zsrm.bean.AllHistoryBean.ResultBean.ListBean;
import com.torvolix.zsrm.utils.WatchHistoryUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class HistoryRulesTest extends AppTestCase {
    @Test
    public void oneRowPerGlobalidAndDeleteByGlobalid() {
        WatchHistoryUtil history = new WatchHistoryUtil(RuntimeEnvironment.getApplication());
        String url = "http://app.newsportal.example/article/13.html";
        history.addData("视频：新闻发布会现场", url, "10", "12", "120", "2024-05-10 09:00", "a13.jpg", "13", "3");
        history.addData("视频：老街区的新变化", url, "0", "0", "90", "2024-05-10 09:30", "a5.jpg", "5", "3");
        history.addData("视频：新闻发布会现场", url, "50", "60", "120", "2024-05-11 20:00", "a13.jpg", "13", "3");

        // Three adds, but only two distinct globalids ("13" and "5"), so two rows.
        assertEquals(2, history.alterAllData().getResult().getList().size());
        ListBean row = history.alterItemData("13");
        // The row holds the later add's values. The third argument of addData lands in progress
        // and the fourth in watch_length, so "50" and "60" replace "10" and "12".
        assertEquals("60", row.getWatch_length());
        assertEquals("50", row.getProgress());
        assertEquals("2024-05-11 20:00", row.getDate());

        // The return value is the number of rows removed, one here.
        assertEquals(1, history.deteleDataFromGlobalid("13"));
        assertNull(history.alterItemData("13"));
        assertNotNull(history.alterItemData("5"));
    }
}
