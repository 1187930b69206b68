/*
 * Drives SearchActivity. The first test waits for WelcomeActivity to cache the hot words under
 * hot_json in AppInfo, then checks the hint, a hot-word tap, a blank query, a query with two
 * results, one with none, and the history shown after the field is cleared. The second test writes
 * hot_json by hand to cover the empty-cache and two-word cases.
 */
package com.torvolix.zsrm.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.*;

public class SearchTest extends AppTestCase {
    @Test
    public void hotWordsHistoryResultsAndEmptyQuery() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // The search screen gets its hot words from this cached preference, so the welcome screen
        // must have stored it before the search screen starts.
        waitFor(() -> !prefs("AppInfo").getString("hot_json", "").isEmpty());
        welcome.finish();

        SearchActivity search = start(SearchActivity.class);
        EditText field = search.findViewById(R.id.et_search_as);
        // The hint names 地铁三号线; the second test's cache pairs that word with article 3, the
        // address the first slot opens below.
        assertEquals("大家都在搜：地铁三号线", field.getHint().toString());
        click(search, R.id.tv_hot_1);
        Intent hot = nextStarted(search);
        assertEquals(DetailActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("http://app.newsportal.example/article/3.html", hot.getStringExtra("url"));

        // A field of spaces is expected to count as empty, so the query is checked after trimming.
        field.setText("  ");
        // IME_ACTION_SEARCH makes the field run its editor-action listener, as the keyboard's
        // search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", lastToast());

        field.setText("新闻");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rv_as);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("“新闻”相关推荐", text(search, R.id.tv_tuijian_as));

        field.setText("没有的内容");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "未搜索到相关内容".equals(lastToast()));
        // With no results the result block is expected to be GONE instead of still showing the two
        // rows of the previous query.
        assertEquals(View.GONE, search.findViewById(R.id.ll_rv_as).getVisibility());

        // the queries come back as history, newest first, once the field is cleared
        click(search, R.id.iv_delete_as);
        GridView history = search.findViewById(R.id.gv_as);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_history_search_as).getVisibility());
        // Two entries, not three: the blank query did not enter the history, and the last query
        // comes first.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("没有的内容", history.getAdapter().getItem(0));
    }

    @Test
    public void hotWordsFromAnEmptyOrShortCache() throws Exception {
        // nothing cached yet (first launch): no hot words
        SearchActivity first = start(SearchActivity.class);
        // With no hot_json the whole hot-word block is GONE.
        assertEquals(View.GONE, first.findViewById(R.id.ll_hot_as).getVisibility());

        // two cached words fill two slots, the others are hidden
        prefs("AppInfo").edit().putString("hot_json", "{\"result\":{\"list\":["
                + "{\"title\":\"地铁三号线\",\"url\":\"http://app.newsportal.example/article/3.html\"},"
                + "{\"title\":\"天气\",\"url\":\"http://app.newsportal.example/article/1.html\"}]}}").commit();
        SearchActivity search = start(SearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_hot_as).getVisibility());
        assertEquals("天气", text(search, R.id.tv_hot_2));
        // Slots 3 to 5 have no word, so they are expected to be GONE rather than visible and
        // empty.
        for (int id : new int[]{R.id.tv_hot_3, R.id.tv_hot_4, R.id.tv_hot_5}) {
            assertEquals(View.GONE, search.findViewById(id).getVisibility());
        }
    }
}
