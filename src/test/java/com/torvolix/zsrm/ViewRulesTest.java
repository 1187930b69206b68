/*
 * Checks view rules with no server traffic behind them: the pull-to-refresh layout, the sliding
 * tab titles over the news pager, and the page state layout. The first test inflates the news page
 * layout on its own, pulls it down and up by hand, and counts refresh and load-more callbacks
 * while reading the header and footer text through finish, result display and reset. The other two
 * build the main screen through MainScreenTest helpers: one checks title colours after taps and
 * pager moves, the other drives a news page's WebView client to switch its StateLayout between
 * loading, failure, refreshed and empty views. assertShown checks that exactly the named view is
 * visible.
 */
package com.torvolix.zsrm;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.fragment.Fragment_zixun;
import com.torvolix.zsrm.fragment.PageFragment_zixun;
import com.torvolix.zsrm.ui.StateLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import EvteVex.PullToRefreshLayout;

import static com.torvolix.zsrm.MainScreenTest.idleFor;
import static com.torvolix.zsrm.MainScreenTest.page;
import static com.torvolix.zsrm.MainScreenTest.pull;
import static com.torvolix.zsrm.MainScreenTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewRulesTest extends AppTestCase {
    @Test
    public void pullToRefreshShowsTheResultThenStartsOver() {
        // The layout's root is the PullToRefreshLayout itself, so it can be tested without any
        // fragment.
        PullToRefreshLayout layout = (PullToRefreshLayout) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.fragment_page_zixun, null);
        // calls[0] counts refreshes and calls[1] load-more requests.
        int[] calls = new int[2];
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                calls[0]++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                calls[1]++;
            }
        });
        // Child 1 is the header whose text the refresh states set, child 2 the footer for
        // load-more.
        TextView header = (TextView) layout.getChildAt(1);
        TextView footer = (TextView) layout.getChildAt(2);

        // 60 is too short a pull and 300 long enough to trigger a refresh.
        pull(layout, 60); // too short: nothing
        assertEquals(0, calls[0]);
        pull(layout, 300);
        assertEquals(1, calls[0]);
        // Argument 1 reports a failure and 0 a success, each with its own header or footer text.
        layout.refreshFinish(1);
        assertEquals("刷新失败", header.getText().toString());
        // While the result text is showing, a new pull starts no refresh; after 1000 ms the header
        // is back to its idle text.
        pull(layout, 300); // ignored while the result shows
        assertEquals(1, calls[0]);
        idleFor(1000);
        assertEquals("下拉刷新", header.getText().toString());
        pull(layout, 300);
        assertEquals(2, calls[0]);
        layout.refreshFinish(0);
        assertEquals("刷新成功", header.getText().toString());
        idleFor(1000);

        // A negative distance pulls up and so asks for more rather than a refresh.
        pull(layout, -300);
        assertEquals(1, calls[1]);
        layout.loadmoreFinish(1);
        assertEquals("加载失败", footer.getText().toString());
        idleFor(1000);
        assertEquals("上拉加载更多", footer.getText().toString());
        pull(layout, -300);
        assertEquals(2, calls[1]);
        layout.loadmoreFinish(0);
        assertEquals("加载成功", footer.getText().toString());
    }

    @Test
    public void slidingTabFollowsTapsAndSwipes() throws Exception {
        MainActivity main = MainScreenTest.startMain();
        Fragment_zixun news = (Fragment_zixun) tab(main, 0);
        ViewPager pager = news.viewpager;
        // The title TextViews are the children of tab_layout's first child, in pager order.
        ViewGroup titles = (ViewGroup) ((ViewGroup) news.getView().findViewById(R.id.tab_layout)).getChildAt(0);
        // The selected title uses main_color and the others black; the first title starts
        // selected.
        int selected = main.getResources().getColor(R.color.main_color);
        int normal = main.getResources().getColor(R.color.black);
        TextView first = (TextView) titles.getChildAt(0);
        TextView second = (TextView) titles.getChildAt(1);
        assertEquals(selected, first.getCurrentTextColor());
        assertEquals(normal, second.getCurrentTextColor());

        // Tapping a title moves the pager, and moving the pager by code recolours the titles as
        // well.
        assertTrue(second.performClick());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(normal, first.getCurrentTextColor());
        assertEquals(selected, second.getCurrentTextColor());

        pager.setCurrentItem(0);
        assertEquals(selected, first.getCurrentTextColor());
        assertEquals(normal, second.getCurrentTextColor());
    }

    /**
     * Of the four state views, only the one named must be VISIBLE and every other GONE.
     */
    private static void assertShown(StateLayout state, int shown) {
        for (int id : new int[]{R.id.loading_view, R.id.fail_view, R.id.empty_view, R.id.refresh_view}) {
            assertEquals(id == shown ? View.VISIBLE : View.GONE, state.findViewById(id).getVisibility());
        }
    }

    @Test
    public void pageStateShowsOneViewAtATime() throws Exception {
        MainActivity main = MainScreenTest.startMain();
        Fragment_zixun news = (Fragment_zixun) tab(main, 0);
        PageFragment_zixun page = page(news, news.viewpager, 0);
        StateLayout state = page.stateLayout;
        WebView web = page.getView().findViewById(R.id.webview1);
        String url = shadowOf(web).getLastLoadedUrl();
        // A page whose load has not finished shows the loading view.
        assertShown(state, R.id.loading_view);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Error code -2 for this URL fails the load and shows the failure view.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertShown(state, R.id.fail_view);
        // The end of the failed load is reported too and must not replace the failure view.
        client.onPageFinished(web, url); // the error page's end keeps the failure shown
        assertShown(state, R.id.fail_view);

        // The replay image starts a reload and shows loading again.
        assertTrue(state.findViewById(R.id.image_replay).performClick());
        assertShown(state, R.id.loading_view);
        idleFor(300);
        // The client is fetched again after the reload, and its finish now shows the refreshed
        // view.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertShown(state, R.id.refresh_view);

        // The empty view can be shown directly, with the other three hidden.
        state.showEmptyView();
        assertShown(state, R.id.empty_view);
    }
}
