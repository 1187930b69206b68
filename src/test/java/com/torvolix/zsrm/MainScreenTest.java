/*
 * Opens the main screen through the start-up chain and checks it. The test reads the five bottom
 * tab labels, opens each of the first four tabs and checks its pager titles and the URL its first
 * page loads. It then drives pull-to-refresh and load-more on the first news page. The static
 * helpers reach fragments by their manager tags or by reflection, and other tests use them too.
 * Timed steps of the screen run only when idleFor moves the main looper's clock forward, so the
 * amounts passed to idleFor set which state each assertion sees.
 */
package com.torvolix.zsrm;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;
import com.torvolix.zsrm.fragment.Fragment_my;
import com.torvolix.zsrm.fragment.PageFragment_zixun;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {
    /** Runs the start-up chain and opens the main screen it starts. */
    static MainActivity startMain() throws Exception {
        // StartupTest.waitForNext returns the intent the welcome screen starts, which carries
        // whatever MainActivity needs from it.
        return start(MainActivity.class, StartupTest.waitForNext(start(WelcomeActivity.class)));
    }

    /** The fragment of bottom tab i (added by FragmentTabHost as "tag" + i), once laid out. */
    static Fragment tab(MainActivity main, int i) {
        // A tab switch commits its fragment asynchronously; idling 100 ms lets that happen before
        // the lookup by tag.
        idleFor(100);
        return main.getSupportFragmentManager().findFragmentByTag("tag" + i);
    }

    /** The page fragment at position i of a tab's pager. */
    static PageFragment_zixun page(Fragment tab, ViewPager pager, int i) {
        // This is the tag FragmentPagerAdapter gives the fragment it creates for a position, so
        // the lookup only finds pages that have been created.
        return (PageFragment_zixun) tab.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
    }

    static List<String> titles(View strip) {
        // The first child of the title strip holds one TextView per page title.
        ViewGroup titles = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < titles.getChildCount(); i++) {
            list.add(((TextView) titles.getChildAt(i)).getText().toString());
        }
        return list;
    }

    /** A finger drag of dy pixels on the view (down, move, up). */
    static void pull(View view, float dy) {
        // All three events share the time t and start at y = 400; a positive dy drags down and a
        // negative one drags up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 400 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400 + dy, 0));
    }

    /** The pages a tab hands its pager (the tab fragment's own list). */
    static List<?> pageList(Fragment tab) throws Exception {
        // Reads the tab fragment's private fragmentLIs by reflection, so renaming that field
        // breaks this helper.
        Field field = tab.getClass().getDeclaredField("fragmentLIs");
        field.setAccessible(true);
        return (List<?>) field.get(tab);
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tabsAndTheirPagesComeFromTheNavigation() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = startMain();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            names.add(((TextView) main.mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textview))
                    .getText().toString());
        }
        assertEquals(Arrays.asList("资讯", "视频", "服务", "生活", "我的"), names);

        // Pairs of title strip id and pager id for each tab; tabs 0 and 3 use the same ids.
        int[][] strips = {{R.id.tab_layout, R.id.viewpager}, {R.id.tab_layout2, R.id.viewpager2},
                {R.id.stl_nav_three, R.id.vp_nav_three}, {R.id.tab_layout, R.id.viewpager}};
        String[][] pages = {{"要闻", "本地"}, {"热门", "纪录"}, {"便民", "爆料"}, {"美食", "旅游"}};
        for (int i = 0; i < 4; i++) {
            assertTrue(main.mTabHost.getTabWidget().getChildTabViewAt(i).performClick());
            Fragment tab = tab(main, i);
            assertEquals(i, main.mTabHost.getCurrentTab());
            assertTrue(tab.isVisible());
            assertEquals(Arrays.asList(pages[i]), titles(tab.getView().findViewById(strips[i][0])));
            ViewPager pager = tab.getView().findViewById(strips[i][1]);
            WebView web = page(tab, pager, 0).getView().findViewById(R.id.webview1);
            // Tab i loads page 10(i + 1), first page: tab 0 gives page/101-1.html and tab 3 gives
            // page/104-1.html.
            assertEquals("http://app.newsportal.example/page/10" + (i + 1) + "-1.html",
                    shadowOf(web).getLastLoadedUrl());
        }
        assertTrue(main.mTabHost.getTabWidget().getChildTabViewAt(4).performClick());
        assertTrue(tab(main, 4) instanceof Fragment_my && tab(main, 4).isVisible());
        assertFalse(tab(main, 0).isVisible());

        // a tab shown again builds its view again: its pages are built anew, one per title
        List<Integer> counts = new ArrayList<>();
        // Each tab is shown again after another tab was opened. A count of 2 for each shows the
        // page list is rebuilt rather than appended to, which would have given 4.
        for (int i : new int[]{3, 2, 0}) {
            assertTrue(main.mTabHost.getTabWidget().getChildTabViewAt(i).performClick());
            counts.add(pageList(tab(main, i)).size());
        }
        assertEquals(Arrays.asList(2, 2, 2), counts);

        // pull to refresh on the first news page: the page reloads, the header tells the end
        assertTrue(main.mTabHost.getTabWidget().getChildTabViewAt(0).performClick());
        Fragment news = tab(main, 0);
        PageFragment_zixun page = page(news, (ViewPager) news.getView().findViewById(R.id.viewpager), 0);
        ViewGroup refresh = page.getView().findViewById(R.id.refresh_view);
        // Children 1 and 2 of the refresh view are the header and footer labels.
        TextView header = (TextView) refresh.getChildAt(1);
        TextView footer = (TextView) refresh.getChildAt(2);
        pull(refresh, 300);
        assertEquals("正在刷新...", header.getText().toString());
        // Refresh ends after 2 s with 刷新成功, and 1 s later the header returns to 下拉刷新.
        idleFor(2000);
        assertEquals("刷新成功", header.getText().toString());
        idleFor(1000);
        assertEquals("下拉刷新", header.getText().toString());

        // load more: the page is asked for more; with no answer in 5 s there is no more data
        pull(refresh, -300);
        assertEquals("正在加载...", footer.getText().toString());
        idleFor(100);
        // After 100 ms the page is asked to load more through this script URL.
        assertEquals("javascript:androidLoad()",
                shadowOf((WebView) refresh.findViewById(R.id.webview1)).getLastLoadedUrl());
        // 5.5 s is past the 5 s wait with no answer, so the footer reports 加载失败.
        idleFor(5500);
        assertEquals("加载失败", footer.getText().toString());
        idleFor(1000);
        assertEquals("上拉加载更多", footer.getText().toString());
    }
}
