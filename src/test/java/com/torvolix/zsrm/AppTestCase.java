package com.torvolix.zsrm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.LoginActivity;
import com.torvolix.zsrm.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the stand-in server back at its seed, and the waits that let the app's
 * requests (answered on OkHttp's threads) reach the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void resetServer() {
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Runs the main looper for about the given time, for work with no visible end. */
    protected static void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static android.content.SharedPreferences prefs(String name) {
        return SharedPrefsUtil.getInstance(RuntimeEnvironment.getApplication(), name);
    }

    /** Logs in through the app's own login screen with a seeded account. */
    protected static void login(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phoneNumber_log, phone);
        type(login, R.id.et_password_log, password);
        click(login, R.id.bt_login);
        waitFor(() -> prefs("userInfo").getBoolean("loginstatus", false));
    }

    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "abc12345";
}
