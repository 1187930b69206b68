/*
 * Covers the "my" side of the app. One test follows the login state on the fifth tab: the user
 * name, the tab label, where the avatar leads and the message icons. The other test records two
 * watch history entries on the server and checks what the user centre shows. In the first test one
 * MainActivity, held by its controller, is paused and resumed after login so that the same screen
 * rereads the state. In the second, each history record waits for its handler callback before the
 * next one is sent.
 */
package com.torvolix.zsrm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.AllHistoryActivity;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.activity.LoginActivity;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.UserCenterActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;
import com.torvolix.zsrm.utils.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyPageTest extends AppTestCase {
    @Test
    public void myPageFollowsTheLoginState() throws Exception {
        // Keeps the controller rather than the activity, so pause().resume() can later run on this
        // same instance.
        ActivityController<MainActivity> main = openMyTab();
        MainActivity activity = main.get();
        assertEquals("未登录", text(activity, R.id.tv_userName));
        assertEquals("未登录", tabLabel(activity));
        ImageView avatar = activity.findViewById(R.id.img_user_icon);
        // The avatar image is set asynchronously.
        waitFor(() -> avatar.getDrawable() != null);
        click(activity, R.id.img_user_icon);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        login(PHONE, PASSWORD);
        // Logging in alone does not change the screen; the name and label change only after it
        // passes through resume.
        main.pause().resume();
        assertEquals("小王", text(activity, R.id.tv_userName));
        assertEquals("我的", tabLabel(activity));
        click(activity, R.id.img_user_icon);
        assertEquals(UserCenterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // a message count that is not a number counts as none
        activity.sendBroadcast(new Intent("MessgeNum").putExtra("comment", "abc").putExtra("disclose", "2"));
        // Runs the broadcast receiver, which is delivered through the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // leftIcon compares the resource id the label's left drawable was created from.
        assertEquals(R.drawable.img_comment_reply_me, leftIcon(activity, R.id.tv_reply_fm));
        assertEquals(R.drawable.img_minsheng_msg, leftIcon(activity, R.id.tv_minsheng_fm));
    }

    @Test
    public void userCentreShowsNameMaskedPhoneAndRecentHistory() throws Exception {
        login(PHONE, PASSWORD);
        // Two watch records, as the detail page sends them while a video plays.
        SharedPreferences user = prefs("userInfo");
        // A one-element counter that the handler increments; the lambda below can read it but
        // could not change a captured local.
        int[] recorded = new int[1];
        for (String id : new String[]{"13", "11"}) {
            int before = recorded[0];
            UserUtil.updataItemHistory(user.getString("userid", ""), user.getString("sessionid", ""),
                    "http://app.newsportal.example/article/" + id + ".html", "暴雨预警：明日有大到暴雨", "40", "40",
                    "100", "2024-05-12", "http://static.videohub.example/img/a" + id + ".jpg", id, "3",
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            recorded[0]++;
                        }
                    });
            // Waits for this record's callback before sending the next, so the records reach the
            // server one at a time.
            waitFor(() -> recorded[0] > before);
        }

        UserCenterActivity centre = start(UserCenterActivity.class);
        assertEquals("小王", text(centre, R.id.tv_name_auc));
        // The masked phone keeps the first three and the last four digits.
        assertEquals("138****8000", text(centre, R.id.tv_phone_auc));
        RecyclerView history = (RecyclerView) centre.findViewById(R.id.rv_history_auc);
        waitFor(() -> history.getAdapter() != null);
        // Measuring and laying out the list at 480 by 300 pixels creates its rows as children.
        history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 480, 300);
        assertEquals(2, history.getChildCount());
        View item = history.getChildAt(0);
        // Row 0 is the record for "11", the later of the two, as the url extra below shows.
        assertEquals("暴雨预警：明日有大到暴雨", ((TextView) item.findViewById(R.id.tv_video_name_ih)).getText().toString());
        assertEquals("已观看40%", ((TextView) item.findViewById(R.id.tv_progress_ih)).getText().toString());

        assertTrue(item.findViewById(R.id.ll_ih).performClick());
        Intent detail = nextStarted(centre);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://app.newsportal.example/article/11.html", detail.getStringExtra("url"));
        // currentLength is passed as a string extra, as DetailActivity's history path reads it.
        assertEquals("40", detail.getStringExtra("currentLength"));
        click(centre, R.id.tv_all_history_auc);
        assertEquals(AllHistoryActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
    }

    /** Starts the app as the launcher does and taps the fifth tab. */
    private static ActivityController<MainActivity> openMyTab() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(welcome)) != null);
        // setup() creates, starts and resumes the activity, and keeps the controller for later
        // lifecycle calls.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        assertTrue(main.get().mTabHost.getTabWidget().getChildTabViewAt(4).performClick());
        // Waits until the fifth tab's fragment has put its view into the screen.
        waitFor(() -> main.get().findViewById(R.id.tv_userName) != null);
        return main;
    }

    private static int leftIcon(MainActivity main, int id) {
        // Index 0 of getCompoundDrawables is the left drawable.
        return Shadows.shadowOf(((TextView) main.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String tabLabel(MainActivity main) {
        return ((TextView) main.mTabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.textview))
                .getText().toString();
    }
}
