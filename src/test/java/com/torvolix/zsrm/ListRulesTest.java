/*
 * Three independent checks on list rules. SearchHistoryUtil keeps searches newest first, without
 * duplicates and at most nine. AllHistoryAdapter shows a day header only on the first row of each
 * day group, and select-all checks every row and marks its bean. BaoLiaoListAdapter gives a tip of
 * unknown type a zero-height row even after the rows are recycled. Views are measured and laid out
 * at a fixed size by the layout helper, so rows exist before they are read.
 */
package com.torvolix.zsrm;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.AllHistoryAdapter;
import com.torvolix.zsrm.adapter.BaoLiaoListAdapter;
import com.torvolix.zsrm.bean.AllHistoryBean;
import com.torvolix.zsrm.bean.BaoLiaoItemBean;
import com.torvolix.zsrm.utils.SearchHistoryUtil;
import com.torvolix.zsrm.utils.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class ListRulesTest extends AppTestCase {
    /** Views of the rows below: text, picture, video, text. */
    private static final int[] DATES = {R.id.tv_time_text_iht, R.id.tv_time_text_ihp, R.id.tv_time_text_ihv, R.id.tv_time_text_iht};
    /**
     * Indexed by row position like DATES, so both arrays must follow the row types in the JSON of
     * historyRowsShowDayHeadersAndSelection.
     */
    private static final int[] BOXES = {R.id.cb_iht, R.id.cb_ihp, R.id.cb_ihv, R.id.cb_iht};

    @Test
    public void searchHistoryIsNewestFirstWithoutDuplicatesAndAtMostNine() {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistoryUtil.saveSearchHistory(context, "地铁");
        SearchHistoryUtil.saveSearchHistory(context, "公园");
        SearchHistoryUtil.saveSearchHistory(context, "地铁");
        // Saving 地铁 again moves it to the front rather than adding a second entry.
        assertEquals(Arrays.asList("地铁", "公园"), SearchHistoryUtil.getSearchHistory(context));

        SearchHistoryUtil.clearHistory(context);
        // Ten saves with a cap of nine: 词1, the oldest, is dropped.
        for (int n = 1; n <= 10; n++) {
            SearchHistoryUtil.saveSearchHistory(context, "词" + n);
        }
        assertEquals(Arrays.asList("词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"),
                SearchHistoryUtil.getSearchHistory(context));
        // 词5 is already stored, so it moves to the front and the list stays at nine entries.
        SearchHistoryUtil.saveSearchHistory(context, "词5");
        assertEquals(Arrays.asList("词5", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2"),
                SearchHistoryUtil.getSearchHistory(context));
    }

    @Test
    public void historyRowsShowDayHeadersAndSelection() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Taking today from TimeUtil makes the first two rows fall on today whatever day the test
        // runs.
        String today = TimeUtil.getShortTime();
        AllHistoryBean bean = new Gson().fromJson("{'result':{'list':[{'type':'0','date':'" + today + "'},"
                + "{'type':'2','date':'" + today + "'},{'type':'3','date':'2024-05-10','progress':'50'},"
                + "{'type':'0','date':'2024-05-09'}]}}", AllHistoryBean.class);
        List<AllHistoryBean.ResultBean.ListBean> rows = bean.getResult().getList();
        AllHistoryAdapter adapter = new AllHistoryAdapter(host, bean);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        layout(list);
        // Headers follow the date groups. Rows 0 and 1 are both today, so only row 0 shows 今天.
        // Rows 2 (2024-05-10) and 3 (2024-05-09) are both earlier days, so only row 2 shows 更早.
        assertEquals("今天", header(list, 0));
        assertEquals(null, header(list, 1));
        assertEquals("更早", header(list, 2));
        assertEquals(null, header(list, 3));
        // Checkboxes stay hidden until setShowSel(true).
        assertEquals(View.GONE, box(list, 0).getVisibility());

        adapter.setShowSel(true);
        adapter.setSellectAll(true);
        // Laying out again rebinds the rows so that the selection state reaches the views.
        layout(list);
        for (int n = 0; n < 4; n++) {
            assertEquals(View.VISIBLE, box(list, n).getVisibility());
            assertTrue(box(list, n).isChecked());
            // Select-all writes into the beans too, not only into the checkboxes.
            assertTrue(rows.get(n).isSel());
        }
    }

    @Test
    public void tipOfAnUnknownTypeIsAnEmptyRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<BaoLiaoItemBean> tips = new ArrayList<>();
        for (int type : new int[] {0, 4}) {
            BaoLiaoItemBean tip = new BaoLiaoItemBean();
            tip.setType(type);
            tip.setReplyCount("");
            tips.add(tip);
        }
        BaoLiaoListAdapter adapter = new BaoLiaoListAdapter(host);
        adapter.setData(tips);
        ListView list = new ListView(host);
        list.setAdapter(adapter);
        host.setContentView(list);
        layout(list);
        // as when the next page arrives: the shown rows go to the recycler
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(2, list.getChildCount());
        // The row for type 4 is still a child of the list but takes no height.
        assertEquals(0, list.getChildAt(1).getHeight());
    }

    /**
     * Lays the view out at 480 by 2000 pixels, tall enough for all the test rows.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** The row's visible day header, or null. */
    private static String header(RecyclerView list, int position) {
        // DATES[position] picks the header id of that row's own layout.
        TextView date = list.getChildAt(position).findViewById(DATES[position]);
        return date.getVisibility() == View.VISIBLE ? date.getText().toString() : null;
    }

    private static CheckBox box(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(BOXES[position]);
    }
}
