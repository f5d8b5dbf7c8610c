/*
 * Drives sign-up and login end to end against the test server. A phone gets an SMS code, which the
 * test reads back from the server stub, and registers with it. Clearing the stored session key
 * logs the user out, and logging in again shows the profile on the Mine tab. Each screen after the
 * first is reached by tapping in the one before and following the activity it started, so these
 * steps must run in this order.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.UserRegisterProtocolActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;

import org.junit.Test;

import java.time.Duration;

public class LoginTest extends ShopTestBase {

    /**
     * Tapping the Mine tab while logged out is what starts the login screen; returns that started
     * screen.
     */
    private UserLoginActivity loginFromMineTab(MainActivity main) {
        tap(main, R.id.tab3);
        return follow(main, UserLoginActivity.class);
    }

    @Test
    public void registerWithTheSentCodeThenLogInAndSeeTheUserOnTheMineTab() {
        MainActivity main = open(MainActivity.class);
        UserLoginActivity login = loginFromMineTab(main);
        tap(login, R.id.ll_register);
        type(login, R.id.et_register_phone, "13912345678");
        tap(login, R.id.tv_yanzheng);
        // The code is read from the server stub, which keeps what it sent to each number.
        String code = server.smsCode("13912345678");
        assertNotNull(code);
        // The send button turns into a countdown such as 59秒, so the pattern accepts 50 to 69
        // seconds to allow for time passing.
        assertTrue(text(login, R.id.tv_yanzheng).matches("[56][0-9]秒"));
        type(login, R.id.ed_register_msg, code);
        type(login, R.id.ed_register_passwored, "pass1234");
        tap(login, R.id.btn_register);
        assertEquals("注册成功", toast());
        // The screen finishes after a delay, so the clock runs on for a second before the check.
        idleFor(Duration.ofSeconds(1));
        assertTrue(login.isFinishing());

        // logged out again, the same phone and password log in
        SharedPreferenceUtil.saveStringData(app(), "sesskey", "");
        // With the session key emptied above, the Mine tab treats the user as logged out and
        // reopens login.
        login = loginFromMineTab(main);
        type(login, R.id.et_login_phone, "13912345678");
        type(login, R.id.et_login_password, "pass1234");
        tap(login, R.id.btn_login);
        assertEquals("登录成功", toast());
        assertTrue(!SharedPreferenceUtil.getStringData(app(), "sesskey", "").isEmpty());
        idleFor(Duration.ofSeconds(1));

        tap(main, R.id.tab3);
        // The new account's nickname comes from the last four digits of its phone: 13912345678
        // gives 用户5678. The account starts with 0 points.
        assertEquals("用户5678", text(main, R.id.tv_nick_name));
        assertEquals("0", text(main, R.id.tv_jifen));
    }

    @Test
    public void loginScreenChecks() {
        UserLoginActivity login = open(UserLoginActivity.class);
        tap(login, R.id.btn_login);
        assertEquals("手机号码不能为空！", toast());
        type(login, R.id.et_login_phone, "13800000000");
        tap(login, R.id.btn_login);
        assertEquals("密码不能为空！", toast());
        type(login, R.id.et_login_password, "wrong");
        tap(login, R.id.btn_login);
        assertEquals("手机号或密码错误", toast());
        // A refused login stores no session key.
        assertEquals("", SharedPreferenceUtil.getStringData(app(), "sesskey", ""));

        tap(login, R.id.ll_register);
        type(login, R.id.et_register_phone, "1391234");
        tap(login, R.id.tv_yanzheng);
        assertEquals("请输入正确的手机号！", toast());
        // A seven-digit number is rejected before any request, so the server holds no code for it.
        assertNull(server.smsCode("1391234"));
        type(login, R.id.et_register_phone, "19912345678");                 // 19x numbers are mobile numbers too
        tap(login, R.id.tv_yanzheng);
        assertNotNull(server.smsCode("19912345678"));
        type(login, R.id.et_register_phone, "13912345678");
        // Register is tried while the code field is still empty, before any password is typed.
        tap(login, R.id.btn_register);
        assertEquals("验证码不能为空！", toast());
        type(login, R.id.ed_register_msg, "000000");
        type(login, R.id.ed_register_passwored, "pass1234");
        tap(login, R.id.btn_register);
        assertEquals("验证码错误", toast());
    }

    @Test
    public void userAgreementOpensFromTheLoginScreen() {
        UserLoginActivity login = open(UserLoginActivity.class);
        tap(login, R.id.tv_register_pro);
        UserRegisterProtocolActivity protocol = follow(login, UserRegisterProtocolActivity.class);
        assertEquals("用户协议", text(protocol, R.id.tv_title_name));
    }
}
