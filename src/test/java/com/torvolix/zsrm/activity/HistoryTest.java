/*
 * Runs the all-history screen twice. Logged out, it reads two rows written to the device store
 * through WatchHistoryUtil, selects the newest in edit mode and deletes it, then checks the header
 * of the row that remains. Logged in, it reads two rows sent to the server through UserUtil, and
 * select-all followed by delete leaves the refetched list empty.
 */
package com.torvolix.zsrm.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;
import com.torvolix.zsrm.utils.TimeUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.torvolix.zsrm.utils.WatchHistoryUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestCase {
    private static final String A1 = "http://app.newsportal.example/article/1.html";
    private static final String A11 = "http://app.newsportal.example/article/11.html";

    @Test
    public void historyListEditSelectAndDelete() throws Exception {
        // not logged in: the history kept on the device, newest first
        WatchHistoryUtil local = new WatchHistoryUtil(RuntimeEnvironment.getApplication());
        // The first row has a fixed past date and the second takes TimeUtil.getShortTime(), so the
        // second is expected on top and the first under the older header.
        local.addData("发布会", A1, "0", "0", "0", "2024-05-10", "", "1", "0");
        local.addData("暴雨预警", A11, "0", "0", "0", TimeUtil.getShortTime(), "", "11", "0");
        AllHistoryActivity history = start(AllHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_aah);
        // Idling the main looper runs the posted adapter and layout work, so the RecyclerView has
        // child views to count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("暴雨预警", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_iht)).getText().toString());
        click(history, R.id.tv_edit_aah);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消", text(history, R.id.tv_edit_aah));
        // In edit mode, tapping a row's container is expected to select it, not open it;
        // performClick returns true only when a click listener ran.
        assertTrue(list.getChildAt(0).findViewById(R.id.ll_iht).performClick());
        click(history, R.id.tv_delete_aah);
        assertEquals("删除已完成", lastToast());
        // Deleting the newest row (global id 11) should leave only the row with global id "1",
        // read back from the device store through alterAllData.
        assertEquals("1", local.alterAllData().getResult().getList().get(0).getGlobalId());
        assertEquals(1, list.getAdapter().getItemCount());
        // the remaining older row, now first, carries the "更早" header
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = list.getChildAt(0).findViewById(R.id.tv_time_text_iht);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("更早", header.getText().toString());

        // logged in: the server's history
        login(PHONE, PASSWORD);
        String user = prefs("userInfo").getString("userid", "");
        String session = prefs("userInfo").getString("sessionid", "");
        int[] recorded = {0};
        // The callback counts each reply and returns true, so the message counts as handled; the
        // one-element array lets the lambda change a captured local.
        Handler replies = new Handler(Looper.getMainLooper(), msg -> ++recorded[0] > 0);
        UserUtil.updataItemHistory(user, session, A1, "发布会", "0", "0", "0", "2024-05-10", "", "1", "0", replies);
        UserUtil.updataItemHistory(user, session, A11, "暴雨预警", "0", "0", "0", "2024-05-11", "", "11", "0", replies);
        // Both uploads must be answered before the screen opens, otherwise its first fetch could
        // list fewer than two rows.
        waitFor(() -> recorded[0] == 2);
        AllHistoryActivity served = start(AllHistoryActivity.class);
        RecyclerView serverList = served.findViewById(R.id.rv_aah);
        waitFor(() -> serverList.getChildCount() == 2);
        click(served, R.id.tv_edit_aah);
        click(served, R.id.tv_sel_all_aah);
        shadowOf(Looper.getMainLooper()).idle();
        // The check is on the second row, so select-all is shown to reach past the first row.
        assertTrue(((CheckBox) serverList.getChildAt(1).findViewById(R.id.cb_iht)).isChecked());
        click(served, R.id.tv_delete_aah);
        // deleted on the server: the list fetched again is empty
        waitFor(() -> served.findViewById(R.id.img_null_aah).getVisibility() == View.VISIBLE);
        assertEquals("删除已完成", lastToast());
    }
}
