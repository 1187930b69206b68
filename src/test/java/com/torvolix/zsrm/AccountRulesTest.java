package com.torvolix.zsrm;

import android.app.Activity;
import android.widget.CheckBox;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.BDPhoneNumberActivity;
import com.torvolix.zsrm.activity.FindPdActivity;
import com.torvolix.zsrm.activity.LoginActivity;
import com.torvolix.zsrm.activity.RegisterActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The phone and password checks the account screens apply before they send anything. */
public class AccountRulesTest extends AppTestCase {
    /** A number the server would accept (1 and ten digits) but no mobile network issues. */
    private static final String BAD_PHONE = "12800138000";

    @Test
    public void loginNeedsAMobileNumberAndAPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        submit(login, R.id.bt_login, R.id.et_phoneNumber_log, "1380013800", R.id.et_password_log, PASSWORD,
                "请输入正确的手机号");
        submit(login, R.id.bt_login, R.id.et_phoneNumber_log, BAD_PHONE, R.id.et_password_log, PASSWORD,
                "请输入正确的手机号");
        submit(login, R.id.bt_login, R.id.et_phoneNumber_log, PHONE, R.id.et_password_log, "", "请输入密码");
        assertNothingSent(3);
        assertFalse(prefs("userInfo").getBoolean("loginstatus", false));
    }

    @Test
    public void codeIsRequestedOnlyForAMobileNumber() throws Exception {
        start(WelcomeActivity.class);
        Activity[] screens = {start(RegisterActivity.class), start(FindPdActivity.class),
                start(BDPhoneNumberActivity.class)};
        int[][] ids = {{R.id.et_phoneNumber, R.id.tv_hqyzm}, {R.id.et_phoneNumber, R.id.tv_hqyzm},
                {R.id.et_userPhone_bdpna, R.id.tv_hqyzm_bdpna}};
        for (int k = 0; k < screens.length; k++) {
            submit(screens[k], ids[k][1], ids[k][0], "", ids[k][0], "", "请输入手机号");
            submit(screens[k], ids[k][1], ids[k][0], BAD_PHONE, ids[k][0], BAD_PHONE, "请输入正确的手机号");
        }
        assertNothingSent(6);
        assertNull(StubServer.lastCode(BAD_PHONE));
    }

    @Test
    public void passwordRulesComeBeforeRegisterOrReset() throws Exception {
        start(WelcomeActivity.class);
        RegisterActivity register = start(RegisterActivity.class);
        FindPdActivity find = start(FindPdActivity.class);
        for (Activity screen : new Activity[]{register, find}) {
            submit(screen, R.id.bt_register_find, R.id.et_phoneNumber, BAD_PHONE, R.id.et_yanzhengma, "123456",
                    "请在手机号码验证后执行注册");
            type(screen, R.id.et_phoneNumber, PHONE);
            submit(screen, R.id.bt_register_find, R.id.et_yanzhengma, "", R.id.et_password, "abc12345", "请填写验证码");
            type(screen, R.id.et_yanzhengma, "123456");
            submit(screen, R.id.bt_register_find, R.id.et_password, "abc1234", R.id.et_repassword, "abc1234",
                    "密码长度不得小于8个字符");
            submit(screen, R.id.bt_register_find, R.id.et_password, "abc12345", R.id.et_repassword, "abc12346",
                    "两次密码输入不一致");
            submit(screen, R.id.bt_register_find, R.id.et_password, "abc_1234", R.id.et_repassword, "abc_1234",
                    "密码只能由数字和字母组合");
        }
        type(register, R.id.et_password, "abc12345");
        type(register, R.id.et_repassword, "abc12345");
        ((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(false);
        click(register, R.id.bt_register_find);
        assertEquals("同意“用户协议”后方可注册", lastToast());
        assertNothingSent(11);
    }

    @Test
    public void bindingNeedsTheCodeTheServerSent() throws Exception {
        BDPhoneNumberActivity bind = start(BDPhoneNumberActivity.class);
        submit(bind, R.id.bt_sure_bdpna, R.id.et_userPhone_bdpna, PHONE, R.id.et_yanzhengma_bdpna, "", "请输入验证码");
        // no code requested yet; a wrong code is for the server to refuse (AccountTest)
        submit(bind, R.id.bt_sure_bdpna, R.id.et_userPhone_bdpna, PHONE, R.id.et_yanzhengma_bdpna, "123456",
                "请在手机号验证后执行注册");
        assertNothingSent(2);
    }

    /** Fills two fields, taps the button and checks the screen's own toast. */
    private static void submit(Activity screen, int button, int field1, String value1, int field2, String value2,
                               String toast) {
        type(screen, field1, value1);
        type(screen, field2, value2);
        click(screen, button);
        assertEquals(toast, lastToast());
    }

    /** No server reply arrives: a request would add its own toast (or a code) after the screens' ones. */
    private static void assertNothingSent(int toasts) throws Exception {
        settle(300);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
