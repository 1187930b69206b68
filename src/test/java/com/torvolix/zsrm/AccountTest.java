/*
 * Robolectric tests that drive the account screens end to end, with the server reset by the base
 * class before each test. They cover phone login, third-party login followed by SMS phone binding,
 * registration, password reset, changing the bound phone, and logging out. Each test types into
 * fields and taps buttons, then polls the main looper with waitFor until a toast or a stored
 * preference shows the outcome. It then checks the userInfo preferences, the started intents, and
 * which requests went over HTTPS. Network loss is simulated by clearing the active network info
 * and restoring the saved one afterwards.
 */
package com.torvolix.zsrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.BDPhoneNumberActivity;
import com.torvolix.zsrm.activity.FindPdActivity;
import com.torvolix.zsrm.activity.LoginActivity;
import com.torvolix.zsrm.activity.RegisterActivity;
import com.torvolix.zsrm.activity.SettingActivity;
import com.torvolix.zsrm.activity.UserCenterActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;
import com.torvolix.zsrm.service.MessageNumService;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestCase {
    /**
     * Clears the QQ profile that the third-party test sets, so it can't reach later tests.
     */
    @After
    public void clearProfile() {
        UMShareAPI.setTestProfile(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void phoneLoginShowsServerMessageOnWrongPasswordThenLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phoneNumber_log, PHONE);
        type(login, R.id.et_password_log, "abc99999");
        // offline: the screen says so and its spinner goes away
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.bt_login);
        settle(100);
        assertEquals("当前无网络连接", lastToast());
        // The spinner shown for the attempt is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);

        click(login, R.id.bt_login);
        // Back online, the wrong password reaches the server and the server's own message is
        // shown.
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(prefs("userInfo").getBoolean("loginstatus", false));
        assertTrue(StubServer.lastOverHttps("/api/login.php"));

        type(login, R.id.et_password_log, PASSWORD);
        click(login, R.id.bt_login);
        // With the correct password, the session, name and phone are stored, the screen closes,
        // and the message-count service is started.
        waitFor(() -> prefs("userInfo").getBoolean("loginstatus", false));
        assertEquals("小王", prefs("userInfo").getString("username", ""));
        assertEquals(PHONE, prefs("userInfo").getString("phone", ""));
        assertFalse(prefs("userInfo").getString("sessionid", "").isEmpty());
        assertTrue(login.isFinishing());
        assertEquals(MessageNumService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void thirdPartyLoginWithoutPhoneBindsOneBySmsCode() throws Exception {
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "qq-openid-1");
        profile.put("screen_name", "企鹅用户");
        profile.put("profile_image_url", "http://static.videohub.example/avatar/qq.png");
        UMShareAPI.setTestProfile(SHARE_MEDIA.QQ, profile);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_login_qq);
        Intent[] next = new Intent[1];
        // A lambda can't assign a local, so the one-element array carries the captured intent out
        // of waitFor.
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        assertEquals(BDPhoneNumberActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("fromLogin", false));
        // Because the default is true, this passes only if false was actually stored.
        assertFalse(prefs("userInfo").getBoolean("loginstatus", true));
        assertTrue(prefs("userInfo").getBoolean("isSanFang", false));

        BDPhoneNumberActivity bind = start(BDPhoneNumberActivity.class, next[0]);
        // Binding a new number with the code the server sent completes the login and keeps the QQ
        // nickname as the username.
        String code = requestCode(bind, R.id.et_userPhone_bdpna, R.id.tv_hqyzm_bdpna, "13700137000");
        type(bind, R.id.et_yanzhengma_bdpna, code);
        click(bind, R.id.bt_sure_bdpna);
        waitFor(() -> prefs("userInfo").getBoolean("loginstatus", false));
        assertEquals("13700137000", prefs("userInfo").getString("phone", ""));
        assertEquals("企鹅用户", prefs("userInfo").getString("username", ""));
        assertEquals("绑定成功", lastToast());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void registerNeedsTheSmsCode() throws Exception {
        start(WelcomeActivity.class);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_userRegister);
        // Registration is reached from the login screen's link, using the intent that link
        // started.
        RegisterActivity register = start(RegisterActivity.class, nextStarted(login));
        String code = requestCode(register, R.id.et_phoneNumber, R.id.tv_hqyzm, "13700137000");
        type(register, R.id.et_password, "abc12345");
        type(register, R.id.et_repassword, "abc12345");
        // The server refuses a wrong code, and the user stays logged out.
        type(register, R.id.et_yanzhengma, "0");
        click(register, R.id.bt_register_find);
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(prefs("userInfo").getBoolean("loginstatus", false));

        type(register, R.id.et_yanzhengma, code);
        click(register, R.id.bt_register_find);
        waitFor(() -> prefs("userInfo").getBoolean("loginstatus", false));
        assertEquals("注册成功", lastToast());
        assertTrue(StubServer.lastOverHttps("/api/register.php"));
        // A new account's name is its phone number with the middle four digits masked.
        assertEquals("137****7000", prefs("userInfo").getString("username", ""));
        assertEquals("13700137000", prefs("userInfo").getString("phone", ""));
        assertTrue(register.isFinishing());
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phoneNumber_log, PHONE);
        click(login, R.id.tv_forgetPd);
        FindPdActivity find = start(FindPdActivity.class, nextStarted(login));
        // The phone typed on the login screen is carried over to the reset screen.
        assertEquals(PHONE, text(find, R.id.et_phoneNumber));
        click(find, R.id.tv_hqyzm);
        waitFor(() -> "验证码已发送".equals(lastToast()));
        // The code is taken from the server's record for PHONE.
        type(find, R.id.et_yanzhengma, StubServer.lastCode(PHONE));
        type(find, R.id.et_password, "newpass99");
        type(find, R.id.et_repassword, "newpass99");
        click(find, R.id.bt_register_find);
        waitFor(() -> "密码重置成功".equals(lastToast()));
        assertTrue(find.isFinishing());
        assertTrue(StubServer.lastOverHttps("/api/find_passwd.php"));

        // Logging in with newpass99 shows that the reset took effect.
        login(PHONE, "newpass99");
    }

    @Test
    public void changeBoundPhoneThenLogoutAndLoginWithIt() throws Exception {
        login(PHONE, PASSWORD);
        UserCenterActivity centre = start(UserCenterActivity.class);
        click(centre, R.id.tv_phone_auc);
        Intent intent = nextStarted(centre);
        // Opened from the user centre, unlike after a third-party login, so fromLogin is false.
        assertFalse(intent.getBooleanExtra("fromLogin", false));
        BDPhoneNumberActivity bind = start(BDPhoneNumberActivity.class, intent);
        // a bind reply that isn't JSON, then no network: each fails and the spinner goes away
        type(bind, R.id.et_yanzhengma_bdpna, requestCode(bind, R.id.et_userPhone_bdpna, R.id.tv_hqyzm_bdpna, "13600136000"));
        // Only the next bind request gets this non-JSON reply.
        StubServer.answerNext("/api/bind_phone.php", 200, "<html>error</html>");
        click(bind, R.id.bt_sure_bdpna);
        waitFor(() -> "绑定失败".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // Reset so that the 绑定失败 checked below can only come from the offline attempt.
        ShadowToast.reset();
        click(bind, R.id.bt_sure_bdpna);
        settle(100);
        assertEquals("绑定失败", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // another account's phone is refused, and the spinner goes away
        ShadowToast.reset();
        type(bind, R.id.et_yanzhengma_bdpna, requestCode(bind, R.id.et_userPhone_bdpna, R.id.tv_hqyzm_bdpna, "13900139000"));
        click(bind, R.id.bt_sure_bdpna);
        waitFor(() -> "绑定失败".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A fresh code for the original number is requested before the bind that succeeds.
        String code = requestCode(bind, R.id.et_userPhone_bdpna, R.id.tv_hqyzm_bdpna, "13600136000");
        type(bind, R.id.et_yanzhengma_bdpna, code);
        click(bind, R.id.bt_sure_bdpna);
        waitFor(() -> "13600136000".equals(prefs("userInfo").getString("phone", "")));
        assertEquals("绑定成功", lastToast());

        SettingActivity setting = start(SettingActivity.class);
        // Only the next logout request fails with 500, so the second tap succeeds.
        StubServer.answerNext("/api/logout.php", 500, "error");
        click(setting, R.id.bt_unRegister_sa);
        waitFor(() -> "注销失败".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs("userInfo").getBoolean("loginstatus", false));
        click(setting, R.id.bt_unRegister_sa);
        waitFor(() -> "注销成功".equals(lastToast()));
        // A successful logout removes the session id key entirely, rather than just emptying it.
        assertFalse(prefs("userInfo").contains("sessionid"));
        assertTrue(setting.isFinishing());

        // The changed phone now logs in with the old password.
        login("13600136000", PASSWORD);
    }

    /** Types the phone, taps "get code" and waits until the screen has the server's reply. */
    private static String requestCode(Activity screen, int phoneId, int buttonId, String phone) throws Exception {
        type(screen, phoneId, phone);
        click(screen, buttonId);
        waitFor(() -> StubServer.lastCode(phone) != null);
        // Once the code is issued, another 200 ms lets the screen handle the reply before the
        // caller fills its code field.
        settle(200);
        return StubServer.lastCode(phone);
    }
}
