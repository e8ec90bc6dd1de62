/*
 * Tests the worker login flow in Robolectric: the splash screen's consent dialog and token check,
 * then the login form's local checks and the screen each account's verification state leads to.
 * Each test builds a real activity and acts on its views through the inherited type and click
 * helpers. It then waits on the next started intent or toast instead of sleeping for a fixed time.
 * The phone number picks which backend account answers: 13800000001 is approved, 13800000002 is
 * under review, 13800000003 is rejected and 13800000004 has no auth record.
 */
package com.selbelor.anhydrous.employee;

import android.app.Activity;
import android.content.Intent;

import com.selbelor.anhydrous.employee.activity.SplashActivity;
import com.selbelor.anhydrous.employee.activity.login.LoginActivity;
import com.selbelor.anhydrous.employee.activity.mine.VerifyIDActivity;
import com.selbelor.anhydrous.employee.activity.mine.VerifyResultActivity;
import com.selbelor.anhydrous.employee.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * setup() runs the whole create-to-resume lifecycle, so the consent dialog or the redirect has
     * already been triggered when this returns.
     */
    private Activity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstStartAsksConsentThenOpensLogin() {
        Activity splash = startSplash();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        // Agreeing must also persist the consent, stored as the string "1" under protocol_agreed,
        // and not just move on to login.
        assertEquals("1", consent().getString("protocol_agreed", ""));
    }

    @Test
    public void refusingConsentClosesTheApp() {
        Activity splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Refusing must finish the splash and start nothing, so the app closes instead of going on
        // to login.
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startWithTokenOpensMainWithPushExtras() {
        // With consent and a stored token both preset, the splash must skip login and start
        // MainActivity directly.
        consentGiven();
        SpUtils.putData(RuntimeEnvironment.getApplication(), "user_id", "token");
        // Push extras on the launch intent must be forwarded to the started MainActivity; only
        // "id" is asserted.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("type", "workSystem").putExtra("id", "7");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent next = waitForStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
    }

    /**
     * Fills the form and taps login; agree taps the agreement toggle, which starts unchecked on a
     * fresh activity. Returns without waiting, so callers wait for their own toast or intent.
     */
    private Activity login(String phone, String password, boolean agree) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, phone);
        type(login, R.id.et_password, password);
        if (agree)
            click(login, R.id.iv_agree);
        click(login, R.id.tv_login);
        return login;
    }

    @Test
    public void approvedWorkerReachesMainAndKeepsToken() {
        Activity login = login("13800000001", "123456", true);
        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The token is kept under user_id, the key the splash test presets to skip login.
        assertFalse(SpUtils.getString(login, "user_id", "").isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksStopBeforeAnyRequest() {
        // Each row is phone, password, agreement flag (non-empty means tap it) and the expected
        // toast; each breaks one rule while the others hold, for example "12345" is one digit
        // short of the 6 to 18 range.
        String[][] cases = {
                {"", "123456", "1", "请输入手机号"},
                {"13800000001", "", "1", "请输入密码"},
                {"13800000001", "12345", "1", "请输入6-18位密码"},
                {"13800000001", "123456", "", "请先同意《用户协议》和《隐私政策》"},
        };
        for (String[] c : cases) {
            Activity login = login(c[0], c[1], !c[2].isEmpty());
            // There is nothing to wait for here, so settle() runs before asserting that no toast
            // other than the check's and no activity appeared.
            settle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void rejectedWorkerSeesTheReason() {
        Activity login = login("13800000003", "123456", true);
        Intent next = waitForStarted(login);
        assertEquals(VerifyResultActivity.class.getName(), next.getComponent().getClassName());
        // A rejection opens the result screen with type -1 and passes the server's reason text
        // through unchanged.
        assertEquals(-1, next.getIntExtra("type", 0));
        assertEquals("身份证照片不清晰", next.getStringExtra("reason"));
    }

    @Test
    public void workerUnderReviewStaysOnLogin() {
        Activity login = login("13800000002", "123456", true);
        // Under review gives only this toast: the login screen stays open and nothing is started.
        waitForToast("实名认证审核中，请等待审核...");
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void workerWithoutAuthRecordIsSentToVerify() {
        Activity login = login("13800000004", "123456", true);
        Intent next = waitForStarted(login);
        assertEquals(VerifyIDActivity.class.getName(), next.getComponent().getClassName());
        // An account without an auth record opens the ID verification screen with way set to 1.
        assertEquals(1, next.getIntExtra("way", 0));
    }

    @Test
    public void answerForAClosedScreenIsDropped() {
        // The controller is kept so the activity can be destroyed while its login request is still
        // outstanding.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = controller.get();
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.iv_agree);
        click(login, R.id.tv_login);
        // Destroying before settle() makes the answer arrive after the screen is gone; it must
        // then start nothing and leave user_id2 empty.
        controller.pause().stop().destroy();
        settle();
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(SpUtils.getString(login, "user_id2", "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("13800000001", "654321", true);
        // Waits for any toast, then requires the server's own message word for word.
        waitFor("server message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
