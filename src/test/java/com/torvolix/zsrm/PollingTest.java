/*
 * Drives the message-count polling service against the stub server and checks what it does to the
 * "my" tab and to the "userInfo" preferences. The first test has a second account reply to the
 * test user's comment, logs the user in, runs the service that the resumed main screen started,
 * and checks the reply badge, the tab icon and the stored counts. It then checks that a freshly
 * built main screen shows the stored counts, and that a poll run after the replies are read clears
 * them. The second test blocks every proxy port, then reopens only the HTTPS one, and waits for a
 * poll result to be stored. The helper call turns the app's Handler-based requests into a returned
 * string, and left and tabIcon reduce views to drawable resource ids so the assertions compare
 * ids.
 */
package com.torvolix.zsrm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;
import com.torvolix.zsrm.service.MessageNumService;
import com.torvolix.zsrm.utils.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

public class PollingTest extends AppTestCase {
    @Test
    public void pollingSetsTheBadgesAndClearsThemOnceRead() throws Exception {
        // 老李 answers 小王's comment on article 1.
        String lao = new JSONObject(call(h -> UserUtil.nativeLogin("13900139000", PASSWORD, h)))
                .getJSONObject("result").getString("sessionid");
        // The reply is posted before the test user logs in, so the first poll already has one
        // unread comment reply to find.
        call(h -> UserUtil.replyComment(lao, "", "1", "说得对。", "1", "1", "", "1", "1", "", h));

        // The "my" tab is opened while logged out; the login below happens under it.
        ActivityController<MainActivity> first = openMyTab();
        MainActivity main = first.get();
        login(PHONE, PASSWORD);
        // Pausing and resuming the screen after login is what should start the message service,
        // which the next two lines pick up and check.
        first.pause().resume();
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageNumService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the captured intent is used to
        // build the service and deliver one start command.
        Robolectric.buildService(MessageNumService.class, service).create().startCommand(0, 1);
        // The reply badge is what the test waits on; the other assertions read state from that
        // same poll, with the tip-off badge still plain because its count is "0".
        waitFor(() -> left(main, R.id.tv_reply_fm) == R.drawable.img_comment_reply_msg);
        assertEquals(R.drawable.img_minsheng, left(main, R.id.tv_minsheng_fm));
        assertEquals(R.drawable.tab_msg_my, tabIcon(main));
        // Both counts are stored as strings, and the reopened screen below reads these stored
        // values before any new poll.
        assertEquals("1", prefs("userInfo").getString("comment", ""));
        assertEquals("0", prefs("userInfo").getString("disclose", ""));

        // The app opened again shows the stored counts before the next poll.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // This screen is built directly with setup(), not through the splash, so its badges can
        // only come from the stored counts.
        showMyTab(again);
        assertEquals(R.drawable.img_comment_reply_msg, left(again.get(), R.id.tv_reply_fm));
        assertEquals(R.drawable.tab_msg_my, tabIcon(again.get()));

        // 小王 reads his replies; the next poll, a minute later, clears the badges.
        call(h -> UserUtil.getCommentReplyMe(prefs("userInfo").getString("sessionid", ""), h));
        // Moves the main looper's clock forward a minute; the test depends on the service's next
        // poll being scheduled on that looper within that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The plain reply icon and the logged-in tab icon mean both badges are cleared, and the
        // stored comment count drops back to "0".
        waitFor(() -> left(again.get(), R.id.tv_reply_fm) == R.drawable.img_comment_reply_me);
        assertEquals(R.drawable.tab_haslogin, tabIcon(again.get()));
        assertEquals("0", prefs("userInfo").getString("comment", ""));
    }

    @Test
    public void pollingGoesOverHttpsAndCarriesOnAfterAFailedCheck() throws Exception {
        login(PHONE, PASSWORD);
        // The current ports are kept so the finally block can put them back for the other tests.
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        // no cleartext request gets through; the first check finds no way through at all
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            Robolectric.buildService(MessageNumService.class).create().startCommand(0, 1);
            // Gives the first, failing check time to run before HTTPS is reopened.
            settle(1000);
            // Only HTTPS is reopened, so a poll that succeeds from here on went over HTTPS.
            System.setProperty("https.proxyPort", https);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // msg_result is not yet in the preferences, so its appearance shows a later poll
            // succeeded after the failed one.
            waitFor(() -> prefs("userInfo").contains("msg_result"));
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /** Runs one of the app's requests and returns the reply it hands to the handler. */
    private static String call(Consumer<Handler> request) throws Exception {
        // A one-slot array lets the anonymous Handler write the reply; the slot stays null until
        // handleMessage runs.
        String[] reply = new String[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // String.valueOf turns a null msg.obj into the text "null", so even an empty
                // message ends the wait below.
                reply[0] = String.valueOf(msg.obj);
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private static ActivityController<MainActivity> openMyTab() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the very intent that ended the wait.
        waitFor(() -> (next[0] = nextStarted(welcome)) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        showMyTab(main);
        return main;
    }

    private static void showMyTab(ActivityController<MainActivity> main) throws Exception {
        // Tab 4 is the "my" tab; its views exist only once the tab's page is inflated, hence the
        // wait for tv_reply_fm.
        main.get().mTabHost.getTabWidget().getChildTabViewAt(4).performClick();
        waitFor(() -> main.get().findViewById(R.id.tv_reply_fm) != null);
    }

    private static int left(MainActivity main, int id) {
        // Index 0 of getCompoundDrawables is the left drawable; a missing one yields 0, so the
        // comparison fails instead of throwing.
        Drawable d = ((TextView) main.findViewById(id)).getCompoundDrawables()[0];
        return d == null ? 0 : Shadows.shadowOf(d).getCreatedFromResId();
    }

    private static int tabIcon(MainActivity main) {
        ImageView icon = (ImageView) main.mTabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.imageview);
        // The tab's ImageView is found inside the tab view by R.id.imageview, and compared by the
        // resource it was created from.
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
