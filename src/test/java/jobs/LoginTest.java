/*
 * Tests the account flows starting from a logged-out app on the Me tab. Privacy consent is preset
 * before launch in start. openLoginForm gets from a Me entry to the login form, and app.logIn
 * fills it in. Codes come from the server's State (lastCaptchaCode, smsCodes), and calls shows
 * which requests were made. Results are checked in the stored session: the SpUtils "token", the
 * PrefsUtil "userCache" object and App's user id. A token of "" means no session is stored.
 */
package jobs;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.meltabex.station01.core.App;
import com.meltabex.station01.entity.user.ExtUserBean;
import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.login.LoginActivity;
import com.meltabex.station01.module.login.LoginStatusCallActivity;
import com.meltabex.station01.module.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PrefsUtil;
import app.util.SpUtils;
import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing up, logging in and out, resetting the password, and the Me tab around them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Most tests log in with this account. The logout test adds three more accounts.
     */
    private static final String PHONE = "13800138000";
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    @Before
    public void start() {
        SpUtils.putBoolean(context, "privacy_status", true);
        app.launch();
        // The wait result is not asserted, so a slow start only fails at the later tap.
        app.idleUntil(() -> app.current() instanceof MainActivity, 5000);
        app.tap("我的");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** From the Me tab to the login form, as a user who is not logged in. */
    private void openLoginForm(String entry) {
        app.tap(entry);
        // While logged out, a Me entry must lead to LoginActivity. 取消 and then 登录 / 注册 are tapped
        // to reach the form.
        assertTrue(app.current() instanceof LoginActivity);
        app.tap("取消");
        app.tap("登录 / 注册");
    }

    private String token() {
        // The default "" is what every no-session assertion compares against.
        return SpUtils.getString(context, "token", "");
    }

    @Test
    public void signUpThenLogInShowsTheNicknameOnTheMeTab() {
        openLoginForm("个人资料");
        app.tap("注册");
        app.type("@id/etPhone", PHONE);
        // The image code is read from State just after it is shown. The SMS code only exists in
        // smsCodes after 获取验证码 is tapped.
        app.type("@id/etImgCode", app.server.state().lastCaptchaCode);
        app.tap("获取验证码");
        app.type("@id/etVerifyCode", app.server.state().smsCodes.get(PHONE));
        app.type("@id/etPwd", "secret123");
        app.type("@id/etConfirmPwd", "secret123");
        app.tap("@id/cbAgree");
        app.tap("@id/tvRegister");
        assertTrue(app.idleUntil(() -> app.current() instanceof LoginStatusCallActivity, 5000));
        app.tap("去登录");

        app.logIn(PHONE, "secret123");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        State.User user = app.server.state().userByPhone(PHONE);
        // The session must store the server's token for this user and set App's user id to the
        // same uid.
        assertEquals(user.token, token());
        assertEquals(user.uid, App.Companion.getUserId());
        assertTrue(app.idleUntil(() -> user.nickname.equals(((TextView) app.find("@id/tv_i_user_name")).getText().toString()), 5000));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStoresNothing() {
        app.server.state().addUser(PHONE, "secret123");
        openLoginForm("个人资料");
        app.logIn(PHONE, "wrong");
        assertTrue(app.idleUntil(() -> "账号或密码错误".equals(app.toast()), 5000));
        // A rejected login must leave both the token and the cached user empty.
        assertEquals("", token());
        assertNull(PrefsUtil.readObject(context, "userCache", ExtUserBean.class));
        assertTrue(app.current() instanceof LoginActivity);
    }

    @Test
    public void anEmptyAccountOrAnUntickedAgreementIsRefusedWithoutARequest() {
        app.server.state().addUser(PHONE, "secret123");
        openLoginForm("个人资料");
        app.type("@id/etPwd", "secret123");
        // The first tap ticks the box, so the empty account is the only fault. The second tap at
        // 710 unticks it, so the agreement is the only fault.
        app.tap("@id/cbAgree");
        app.tap("@id/tvLogin");
        assertEquals("请输入账号", app.toast());
        app.tap("@id/cbAgree");
        app.type("@id/etAccount", PHONE);
        app.tap("@id/tvLogin");
        assertEquals("请先同意使用协议和隐私政策", app.toast());
        app.idle();
        // A null count means no login request reached the server at all.
        assertNull(app.server.state().calls.get("login"));
        assertEquals("", token());
    }

    @Test
    public void resetThePasswordWithTheSmsCode() {
        app.server.state().addUser(PHONE, "old12345");
        openLoginForm("个人资料");
        // The count is noted beforehand so that the wait below sees a fresh captcha request from
        // the reset screen, and lastCaptchaCode then belongs to that screen.
        int captchas = app.server.state().calls.getOrDefault("get_captcha", 0);
        app.tap("忘记密码");
        app.idleUntil(() -> app.server.state().calls.getOrDefault("get_captcha", 0) > captchas, 5000);
        app.type("@id/etPhone", PHONE);
        app.type("@id/etImgCode", app.server.state().lastCaptchaCode);
        app.tap("获取验证码");
        app.type("@id/etVerifyCode", app.server.state().smsCodes.get(PHONE));
        app.type("@id/etPwd", "new12345");
        app.type("@id/etConfirmPwd", "new12345");
        app.tap("@id/tvReset");
        assertTrue(app.idleUntil(() -> app.current() instanceof LoginStatusCallActivity, 5000));
        app.tap("去登录");

        app.logIn(PHONE, "old12345");
        // The old password must be rejected before the new one is tried.
        assertTrue(app.idleUntil(() -> "账号或密码错误".equals(app.toast()), 5000));
        app.tap("@id/cbAgree");
        app.logIn(PHONE, "new12345");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        assertEquals(app.server.state().userByPhone(PHONE).token, token());
    }

    @Test
    public void theMeTabSendsToLoginFirstThenOpensItsEntriesAndCopiesTheUsername() {
        app.server.state().addUser(PHONE, "secret123");
        // A different Me entry also leads to login first.
        openLoginForm("我的关注");
        app.logIn(PHONE, "secret123");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("个人资料");
        assertTrue(app.current() instanceof UserInfoActivity);
        app.back();
        app.tap("复制");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the account's username on the clipboard.
        assertEquals(app.server.state().userByPhone(PHONE).username, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheLoginScreen() {
        standin.State.User me = app.server.state().addUser(PHONE, "secret123");
        standin.State.User wang = app.server.state().addUser("13900139000", "secret123");
        standin.State.User li = app.server.state().addUser("13700137000", "secret123");
        standin.State.User zhao = app.server.state().addUser("13500135000", "secret123");
        app.server.state().makeFriends(me, zhao);
        // Two separate conversations let the test show that, after switching accounts, only the
        // new account's messages appear.
        app.server.state().makeFriends(wang, li);
        app.server.sendAs(zhao, me, "txt", "你好", null);
        app.server.sendAs(li, wang, "txt", "在吗", null);
        openLoginForm("个人资料");
        app.logIn(PHONE, "secret123");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("消息");
        assertTrue(app.idleUntil(() -> app.find("你好") != null, 3000));
        app.tap("我的");
        String loggedIn = token();
        app.tap("设置");
        app.tap("退出登录");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> app.current() instanceof LoginActivity, 5000));
        assertEquals("", token());
        assertNull(PrefsUtil.readObject(context, "userCache", ExtUserBean.class));
        // Logging out must also end the token on the server, so it no longer finds a user.
        assertNull(app.server.state().userByToken(loggedIn));
        app.tap("登录 / 注册");
        app.logIn("13900139000", "secret123");
        // The app is launched again after the second login, and the check is that 在吗 shows while
        // me's 你好 is gone.
        app.launch();
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("消息");
        assertTrue(app.idleUntil(() -> app.find("在吗") != null, 3000));
        assertNull(app.find("你好"));
    }
}
