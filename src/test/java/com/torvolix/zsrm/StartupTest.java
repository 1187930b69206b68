/*
 * Checks the splash screen's start-up chain against the stub server, the stored preferences it
 * leaves behind, and the offline panel it falls back to. The first test runs start-up with a valid
 * login and checks that the main screen comes next, that navigation, hot list, share content and a
 * uuid are stored, and that the message service is started. The others take away the network, feed
 * /app/init.php replies that lack a part, or give a navigation list with too few tabs, and check
 * that the splash shows the offline panel or fetches again until a whole reply lets it move on.
 * waitForNext is shared with other tests to get the next intent the splash starts.
 */
package com.torvolix.zsrm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;
import com.torvolix.zsrm.service.MessageNumService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.torvolix.zsrm.MainScreenTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTestCase {
    /** Waits for the screen the start-up chain starts next. */
    static Intent waitForNext(WelcomeActivity welcome) throws Exception {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (next[0] = nextStarted(welcome)) != null);
        return next[0];
    }

    @Test
    public void startUpReachesMainScreenWithNavigationStored() throws Exception {
        login(PHONE, PASSWORD);
        // Login may already have started services; clearing them makes the service checked at the
        // end come from this start-up run.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.img_welcome).getVisibility());
        // Online start-up shows the welcome image and keeps the offline panel hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_no_wifi).getVisibility());

        assertEquals(MainActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());
        assertTrue(prefs("AppInfo").getString("navigationInfo", "").contains("\"navigationName\":\"资讯\""));
        assertFalse(prefs("AppInfo").getString("hot_json", "").isEmpty());
        assertEquals("新闻资讯与视频，尽在掌握。", prefs("AppInfo").getString("content", ""));
        // The uuid lives in its own "android" preferences file, apart from AppInfo and userInfo.
        assertFalse(prefs("android").getString("uuid", "").isEmpty());
        // the stored login is still valid: kept, and the message service started
        assertTrue(prefs("userInfo").getBoolean("loginstatus", false));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageNumService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void offlinePanelReloadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be given back later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the splash should go to the offline panel.
        shadowOf(cm).setActiveNetworkInfo(null);
        // a login the server no longer knows
        prefs("userInfo").edit().putString("sessionid", "gone").putBoolean("loginstatus", true).commit();

        WelcomeActivity welcome = start(WelcomeActivity.class);
        View panel = welcome.findViewById(R.id.ll_no_wifi);
        View reload = welcome.findViewById(R.id.btn_reload);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, welcome.findViewById(R.id.img_welcome).getVisibility());

        click(welcome, R.id.btn_check_net);
        // The check-network button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(welcome).getAction());

        // still offline: the retry spins, then the panel is ready again
        click(welcome, R.id.btn_reload);
        // While the retry runs the reload button is not clickable and the spinner shows; after
        // 1000 ms both are back.
        assertFalse(reload.isClickable());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.image_reloading).getVisibility());
        idleFor(1000);
        assertTrue(reload.isClickable());
        assertEquals(View.GONE, welcome.findViewById(R.id.image_reloading).getVisibility());

        // With the network restored, the same reload goes through to the main screen.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(welcome, R.id.btn_reload);
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());
        assertFalse(prefs("AppInfo").getString("navigationInfo", "").isEmpty());
        // the stale login was dropped
        assertFalse(prefs("userInfo").getBoolean("loginstatus", false));
    }

    @Test
    public void initReplyWithoutItsPartsShowsTheOfflinePanel() throws Exception {
        String share = "\"shareinfo\":{\"content\":\"c\"}";
        String update = "\"updateinfo\":{\"versionCode\":0}";
        // a failed status, no share info, no update info: each stops on the offline panel
        String[][] replies = {{"500", "{" + share + "," + update + "}"}, {"200", "{" + update + "}"},
                {"200", "{" + share + "}"}};
        WelcomeActivity welcome = null;
        for (String[] reply : replies) {
            // One queued answer per splash, so each new splash gets the next faulty reply.
            StubServer.answerNext("/app/init.php", Integer.parseInt(reply[0]), reply[1]);
            welcome = start(WelcomeActivity.class);
            View panel = welcome.findViewById(R.id.ll_no_wifi);
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
        }
        // reload: a whole reply moves on
        click(welcome, R.id.btn_reload);
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());
    }

    @Test
    public void navigationWithoutAllFiveTabsIsFetchedAgain() throws Exception {
        // a partial reply is not kept: the splash asks again and keeps the whole navigation
        StubServer.answerNext("/api/append_nodes.php", 200,
                "{\"navigationList\":[{\"navigationName\":\"资讯\",\"navigationId\":1}]}");
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor(() -> {
            // Moving the main looper's clock inside the condition lets a retry scheduled by the
            // splash run between checks.
            idleFor(200);
            return prefs("AppInfo").getString("navigationInfo", "").contains("我的");
        });
        assertEquals(MainActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());

        // a main screen opened with no usable navigation stored goes back to the splash to fetch it
        prefs("AppInfo").edit().putString("navigationInfo", "").commit();
        MainActivity main = start(MainActivity.class);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The main screen finishes itself after starting the splash.
        assertTrue(main.isFinishing());
    }
}
