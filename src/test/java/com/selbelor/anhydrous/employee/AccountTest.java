/*
 * Robolectric tests of registration, login, password reset and ID verification, run against an
 * in-process backend whose state is reset before each test. Helpers drive the real screens: they
 * type into fields, tap views, wait for the loading dialog to close and follow the intents each
 * screen starts. The code a screen requested is fetched from the backend. Each test then checks
 * both what the user sees (toasts, texts, next screen) and the stored account, so a change that
 * only looks right on screen still fails.
 */
package com.selbelor.anhydrous.employee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.activity.login.FindPwdActivity;
import com.selbelor.anhydrous.employee.activity.login.ForgetPwdActivity;
import com.selbelor.anhydrous.employee.activity.login.LoginActivity;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.activity.login.RegisterActivity;
import com.selbelor.anhydrous.employee.activity.mine.VerifyIDActivity;
import com.selbelor.anhydrous.employee.activity.mine.VerifyResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.BackendServer;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    /**
     * VALID_ID passes the app's ID-number rule; WRONG_CHECK_DIGIT differs from it only in the last
     * character.
     */
    private static final String VALID_ID = "440305199003071236";
    private static final String WRONG_CHECK_DIGIT = "440305199003071237";
    private static final String BAD_DATE = "440106199002301234"; // 30 February, check digit right

    @Before
    public void setUp() {
        // Every test starts from the same backend accounts, so the fixed phone numbers below
        // always mean the same seeded users.
        resetBackend();
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the target class before building the screen makes a wrong navigation fail here,
        // instead of silently starting another activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitIdle();
        return activity;
    }

    /** Waits until the loading dialog of the last request has gone (its answer has been handled). */
    private static void waitIdle() {
        // The wait counts as done when the newest dialog is not a ProgressDialog, including when
        // there is none, or when it has been dismissed.
        waitFor("requests to finish", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    private static Activity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static Intent login(String phone, String password) {
        // Each call builds a fresh login screen and taps the agreement box before logging in.
        Activity login = loginScreen();
        type(login, R.id.et_mobile, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.iv_agree);
        click(login, R.id.tv_login);
        waitIdle();
        settle();
        // Null means login did not navigate, which is how a refused login or an account under
        // review shows up.
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "get code" and returns the code the backend issued for that mobile (it decrypted the mobile). */
    private static String getCode(Activity activity, String mobile, String useType) throws Exception {
        click(activity, R.id.tv_get_code);
        // The button is disabled only while the countdown runs, so this waits until the code
        // request has been answered successfully.
        waitFor("countdown", () -> !activity.findViewById(R.id.tv_get_code).isEnabled());
        // The backend is asked for the code it issued to this mobile and use type; the app under
        // test never sees the code itself.
        JSONObject answer = new JSONObject(backend("GET", "/admin/smsCode?mobile=" + mobile + "&useType=" + useType, null));
        return answer.getJSONObject("data").getString("code");
    }

    /** Opens the province/city picker, scrolls the city column to cityPos of the first province and confirms. */
    private static void pickCity(Activity activity, int cityPos) {
        click(activity, R.id.ll_select_city);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ArrayList<View> views = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), views);
        // Columns are added province first, so skipping one NumberPicker gives the city column.
        // The province stays at position 0; for example, cityPos 1 yields "河北省保定市".
        NumberPicker city = (NumberPicker) views.stream().filter(v -> v instanceof NumberPicker).skip(1).findFirst().get();
        city.setValue(cityPos);
        for (View v : views)
            if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString()))
                v.performClick();
        assertFalse(picker.isShowing());
    }

    private static void collect(View v, ArrayList<View> into) {
        // Pre-order depth-first walk, so views come out in layout order, which pickCity relies on.
        into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), into);
    }

    /** A small real PNG in the app's cache, its colour telling the slots apart. */
    private static File image(String name, int rgb) throws Exception {
        // Every slot gets a different colour, so the PNG bytes differ and a swapped upload fails
        // the byte comparisons.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Taps an ID photo slot, answers the picker with that file and waits for its upload. */
    private static void choosePhoto(Activity activity, int slot, File photo) {
        click(activity, slot);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The photo picker must be started for result with request code 233.
        assertEquals(233, picker.requestCode);
        shadow.getNextStartedActivity(); // the same start, also kept in the plain list
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo.getAbsolutePath()));
        // The result carries the single chosen path as the picker's result would, then the test
        // waits for the upload request to finish.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        waitIdle();
    }

    private static byte[] fetch(String url) throws Exception {
        // Downloads the stored image URL so its bytes can be compared with the file that was
        // chosen.
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    private static JSONObject account(String telephone) throws Exception {
        // Linear search of the backend's account list by telephone; returns null when no account
        // matches.
        JSONArray accounts = BackendServer.instance().state().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++)
            if (telephone.equals(accounts.getJSONObject(i).optString("telephone")))
                return accounts.getJSONObject(i);
        return null;
    }

    private static int accountCount() throws Exception {
        return BackendServer.instance().state().getJSONArray("accounts").length();
    }

    private static void clickSpan(Activity activity, int index) {
        TextView view = activity.findViewById(R.id.tv_agree_protocol);
        // Span order in the agreement text: index 0 opens the user agreement, index 1 the privacy
        // policy.
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        spans[index].onClick(view);
    }

    private static Activity registerScreen() {
        Activity login = loginScreen();
        // The register screen is reached the way a user reaches it, from the login screen's link.
        click(login, R.id.tv_2_register);
        return open(RegisterActivity.class, waitForStarted(login));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void registerUploadsPhotosThenLoginSaysUnderReview() throws Exception {
        Activity reg = registerScreen();
        type(reg, R.id.et_mobile, "13900000009");
        // Code type "REG" is the one registration requests.
        String code = getCode(reg, "13900000009", "REG");
        assertEquals("60秒后重发", text(reg, R.id.tv_get_code));
        // Advancing the main looper 61 seconds runs the whole 60-second countdown to its finish.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取", text(reg, R.id.tv_get_code));
        assertTrue(reg.findViewById(R.id.tv_get_code).isEnabled());

        type(reg, R.id.et_code, code);
        type(reg, R.id.et_new_password, "abc12345");
        type(reg, R.id.et_real_name, "赵六");
        type(reg, R.id.et_idcard_number, VALID_ID);
        // City position 1 of the first province gives 河北省保定市.
        pickCity(reg, 1);
        assertEquals("河北省保定市", text(reg, R.id.tv_city));
        File[] photos = {image("front", 0xff0000), image("back", 0x00ff00), image("hand", 0x0000ff)};
        choosePhoto(reg, R.id.iv_id_card_positive, photos[0]);
        choosePhoto(reg, R.id.iv_id_card_negative, photos[1]);
        choosePhoto(reg, R.id.iv_id_card_handle, photos[2]);
        click(reg, R.id.iv_agree);
        click(reg, R.id.tv_register);
        waitFor("registered", reg::isFinishing);
        assertEquals("注册成功，请等待实名认证审核", ShadowToast.getTextOfLatestToast());
        // The screen finishes with result code 29 and the new mobile, so the caller can fill in
        // the login form.
        assertEquals(29, Shadows.shadowOf(reg).getResultCode());
        assertEquals("13900000009", Shadows.shadowOf(reg).getResultIntent().getStringExtra("mobile"));

        JSONObject auth = account("13900000009").getJSONObject("auth");
        // A fresh submission is stored with status "0", which the login check treats as under
        // review.
        assertEquals("0", auth.getString("status"));
        assertEquals("河北省", auth.getString("province"));
        assertEquals("保定市", auth.getString("city"));
        assertEquals(VALID_ID, auth.getString("idno"));
        // cardImg1, cardImg2 and cardImg3 must be the front, back and hand photos, byte for byte
        // and in that order.
        for (int i = 0; i < 3; i++)
            assertArrayEquals(Files.readAllBytes(photos[i].toPath()), fetch(auth.getString("cardImg" + (i + 1))));

        // Even with the right password, login stays on its screen while the auth record is under
        // review.
        assertNull(login("13900000009", "abc12345"));
        assertEquals("实名认证审核中，请等待审核...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        Activity forget = open(ForgetPwdActivity.class, waitForStarted(login));
        type(forget, R.id.et_mobile, "13800000001");
        String code = getCode(forget, "13800000001", "UPDATE");
        type(forget, R.id.et_code, code);
        click(forget, R.id.tv_next);
        // A correct code moves on at once: this screen finishes and passes the mobile to the reset
        // screen.
        assertTrue(forget.isFinishing());
        Intent next = Shadows.shadowOf(forget).getNextStartedActivity();
        assertEquals("13800000001", next.getStringExtra("mobile"));

        Activity find = open(FindPwdActivity.class, next);
        type(find, R.id.et_new_password, "newpass1");
        type(find, R.id.et_confirm_password, "newpass2");
        click(find, R.id.tv_confirm);
        // Mismatched passwords are refused locally, before any request.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_confirm_password, "newpass1");
        click(find, R.id.tv_confirm);
        waitFor("reset", find::isFinishing);
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // Once reset, the old password is refused and the new one reaches the main screen.
        assertNull(login("13800000001", "123456"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), login("13800000001", "newpass1").getComponent().getClassName());
    }

    @Test
    public void workerWithoutAuthCompletesProfileFromLogin() throws Exception {
        Intent intent = login("13800000004", "123456");
        Activity verify = open(VerifyIDActivity.class, intent);
        // An account without an auth record is sent to the verify screen in its profile-completion
        // mode, titled 完善资料 with a 注册 button.
        assertEquals("完善资料", text(verify, R.id.tv_title));
        assertEquals("注册", text(verify, R.id.tv_register));
        type(verify, R.id.et_real_name, "孙七");
        type(verify, R.id.et_idcard_number, VALID_ID);
        pickCity(verify, 0);
        choosePhoto(verify, R.id.iv_id_card_positive, image("f4", 0x112233));
        choosePhoto(verify, R.id.iv_id_card_negative, image("b4", 0x445566));
        choosePhoto(verify, R.id.iv_id_card_handle, image("h4", 0x778899));
        click(verify, R.id.tv_register);
        // The first submit, made without agreeing, only shows the agreement toast.
        assertEquals("请同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        click(verify, R.id.iv_agree);
        click(verify, R.id.tv_register);
        waitFor("submitted", verify::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // A successful submit opens the result screen in its under-review state.
        Activity result = open(VerifyResultActivity.class, Shadows.shadowOf(verify).getNextStartedActivity());
        assertEquals("审核中...", text(result, R.id.iv_verify_result_text));

        JSONObject auth = account("13800000004").getJSONObject("auth");
        assertEquals("河北省", auth.getString("province"));
        // City position 0 of the first province is 石家庄市.
        assertEquals("石家庄市", auth.getString("city"));
        assertEquals("孙七", auth.getString("realName"));
        assertArrayEquals(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "h4.png").toPath()),
                fetch(auth.getString("cardImg3")));
        assertNull(login("13800000004", "123456"));
        assertEquals("实名认证审核中，请等待审核...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedWorkerResubmitsPrefilledForm() throws Exception {
        // The old front-photo URL is kept to show that resubmitting stores a new one.
        String oldFront = account("13800000003").getJSONObject("auth").getString("cardImg1");
        Activity result = open(VerifyResultActivity.class, login("13800000003", "123456"));
        click(result, R.id.tv_reverify);
        assertTrue(result.isFinishing());
        Activity verify = open(VerifyIDActivity.class, Shadows.shadowOf(result).getNextStartedActivity());
        // After rejection, the verify screen is prefilled with the stored name, ID number and
        // place.
        assertEquals("王芳", text(verify, R.id.et_real_name));
        assertEquals("440106199202023451", text(verify, R.id.et_idcard_number));
        assertEquals("广东省广州市", text(verify, R.id.tv_city));

        File clearer = image("front-again", 0xabcdef);
        choosePhoto(verify, R.id.iv_id_card_positive, clearer);
        click(verify, R.id.iv_agree);
        click(verify, R.id.tv_register);
        waitFor("resubmitted", verify::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        Activity next = open(VerifyResultActivity.class, Shadows.shadowOf(verify).getNextStartedActivity());
        assertEquals("审核中...", text(next, R.id.iv_verify_result_text));

        JSONObject auth = account("13800000003").getJSONObject("auth");
        assertEquals("0", auth.getString("status"));
        assertEquals("广州市", auth.getString("city"));
        assertArrayEquals(Files.readAllBytes(clearer.toPath()), fetch(auth.getString("cardImg1")));
        assertNotEquals(oldFront, auth.getString("cardImg1"));
        // Only the front photo was replaced; the back photo stored earlier is still submitted.
        assertFalse(auth.getString("cardImg2").isEmpty());
    }

    @Test
    public void verifyResultShowsEachStateAndItsButton() {
        Intent base = new Intent(RuntimeEnvironment.getApplication(), VerifyResultActivity.class);
        // The "type" extra selects the state: 0 under review (no button), 1 passed, -1 rejected
        // with a reason.
        Activity review = open(VerifyResultActivity.class, new Intent(base).putExtra("type", 0));
        assertEquals("审核中...", text(review, R.id.iv_verify_result_text));
        assertEquals(View.GONE, review.findViewById(R.id.tv_reverify).getVisibility());

        Activity passed = open(VerifyResultActivity.class, new Intent(base).putExtra("type", 1));
        assertEquals("审核通过", text(passed, R.id.iv_verify_result_text));
        assertEquals("返回首页", text(passed, R.id.tv_reverify));
        click(passed, R.id.tv_reverify);
        assertTrue(passed.isFinishing());
        // Passed only finishes the screen and starts nothing.
        assertNull(Shadows.shadowOf(passed).getNextStartedActivity());

        Activity failed = open(VerifyResultActivity.class, new Intent(base).putExtra("type", -1).putExtra("reason", "照片模糊"));
        assertEquals("审核未通过", text(failed, R.id.iv_verify_result_text));
        assertEquals("照片模糊", text(failed, R.id.tv_reason));
        assertEquals("重新认证", text(failed, R.id.tv_reverify));
        click(failed, R.id.tv_reverify);
        Intent again = Shadows.shadowOf(failed).getNextStartedActivity();
        assertEquals(VerifyIDActivity.class.getName(), again.getComponent().getClassName());
        // Reverifying opens the verify screen with bad = 1 and way = 0, its 实名认证 mode with a 提交
        // button.
        assertEquals(1, again.getIntExtra("bad", 0));
        assertEquals(0, again.getIntExtra("way", -1));
        Activity verify = open(VerifyIDActivity.class, again);
        assertEquals("实名认证", text(verify, R.id.tv_title));
        assertEquals("提交", text(verify, R.id.tv_register));
    }

    @Test
    public void agreementLinksShowServerPagesUnderTheirTitles() throws Exception {
        JSONObject html = BackendServer.instance().state().getJSONObject("html");
        // Both the login and the register screens carry the same two agreement links.
        for (Activity from : new Activity[]{loginScreen(), registerScreen()}) {
            // Each pair maps a page title to the backend key whose HTML that page must show.
            String[][] links = {{"用户协议", "registerWorker"}, {"隐私政策", "privacy"}};
            for (int i = 0; i < 2; i++) {
                clickSpan(from, i);
                Activity page = open(RegistProtocolActivity.class, Shadows.shadowOf(from).getNextStartedActivity());
                assertEquals(links[i][0], text(page, R.id.tv_title));
                WebView web = page.findViewById(R.id.web_agreement);
                waitFor("page", () -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
                // The loaded document must contain the server's HTML for that link.
                assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains(html.getString(links[i][1])));
            }
        }
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void verifyChecksAndIdNumberRuleStopBeforeAnyRequest() throws Exception {
        Activity verify = open(VerifyIDActivity.class, new Intent(RuntimeEnvironment.getApplication(), VerifyIDActivity.class));
        // Each row names the field to fill (empty means fill nothing), the value, and the toast
        // the next submit must show. Because each row fixes the previous error, the order of the
        // checks is fixed too.
        String[][] steps = {
                {"", "请输入真实姓名"},
                {"et_real_name", "孙七", "请输入身份证号"},
                {"et_idcard_number", WRONG_CHECK_DIGIT, "请输入正确的身份证号"},
                {"et_idcard_number", BAD_DATE, "请输入正确的身份证号"},
                {"et_idcard_number", VALID_ID.substring(0, 17), "请输入正确的身份证号"},
                {"et_idcard_number", "11010519491231002x", "请选择所在城市"},
                {"et_idcard_number", VALID_ID, "请选择所在城市"},
        };
        for (String[] s : steps) {
            if (!s[0].isEmpty())
                type(verify, verify.getResources().getIdentifier(s[0], "id", verify.getPackageName()), s[1]);
            click(verify, R.id.tv_register);
            // The typed value is used as the failure message, so a failing row names itself.
            assertEquals(s[1], s[s.length - 1], ShadowToast.getTextOfLatestToast());
        }
        pickCity(verify, 0);
        click(verify, R.id.tv_register);
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        settle();
        // Nothing was started and no auth record reached the backend: every check stops the submit
        // before any request is made.
        assertNull(Shadows.shadowOf(verify).getNextStartedActivity());
        assertFalse(account("13800000004").has("auth"));
    }

    @Test
    public void registerChecksStopBeforeAnyRequest() throws Exception {
        Activity reg = registerScreen();
        // The account count is taken first, so the test can show that no account was created.
        int accounts = accountCount();
        click(reg, R.id.tv_get_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A ten-digit number fails the phone rule before any code request.
        type(reg, R.id.et_mobile, "2390000000");
        click(reg, R.id.tv_get_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Submitting before any code has been requested is refused.
        click(reg, R.id.tv_register);
        assertEquals("请先获取手机验证码", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.et_mobile, "13900000008");
        String code = getCode(reg, "13900000008", "REG");
        String[][] steps = {
                {"", "请输入验证码"},
                {"et_code", code, "请输入密码"},
                {"et_new_password", "12345", "请输入6-18位密码"},
                {"et_new_password", "123456", "请输入真实姓名"},
                {"et_real_name", "赵六", "请输入身份证号"},
                {"et_idcard_number", WRONG_CHECK_DIGIT, "请输入正确的身份证号"},
                {"et_idcard_number", VALID_ID, "请选择所在城市"},
        };
        for (String[] s : steps) {
            if (!s[0].isEmpty())
                type(reg, reg.getResources().getIdentifier(s[0], "id", reg.getPackageName()), s[1]);
            click(reg, R.id.tv_register);
            assertEquals(s[s.length - 1], ShadowToast.getTextOfLatestToast());
        }
        pickCity(reg, 0);
        click(reg, R.id.tv_register);
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        choosePhoto(reg, R.id.iv_id_card_positive, image("p", 0x101010));
        click(reg, R.id.tv_register);
        assertEquals("请上传身份证背面照片", ShadowToast.getTextOfLatestToast());
        choosePhoto(reg, R.id.iv_id_card_negative, image("n", 0x202020));
        click(reg, R.id.tv_register);
        assertEquals("请上传手持身份证正面照片", ShadowToast.getTextOfLatestToast());
        choosePhoto(reg, R.id.iv_id_card_handle, image("h", 0x303030));
        click(reg, R.id.tv_register);
        // The photo checks run in the order front, back, hand; the agreement is checked last.
        assertEquals("请先同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(reg.isFinishing());
        assertEquals(accounts, accountCount());
    }

    @Test
    public void serverRefusesRegisteredTelephoneAndCodeOfAnotherMobile() throws Exception {
        // Each case: the mobile the code is requested for, the mobile on the form at submit, and
        // the toast the server's refusal must show.
        String[][] cases = {
                {"13800000002", "13800000002", "该手机号已注册"},
                {"13900000007", "13900000006", "手机号与验证码不匹配"},
                // the app does not know the code: the server checks the typed one
                {"13900000007", "13900000007", "验证码错误或已失效"},
        };
        int accounts = accountCount();
        for (String[] c : cases) {
            Activity reg = registerScreen();
            type(reg, R.id.et_mobile, c[0]);
            String code = getCode(reg, c[0], "REG");
            // Replacing the mobile after the code was issued to another number is left for the
            // server to catch.
            type(reg, R.id.et_mobile, c[1]);
            // Only the third case types a different code, to reach the server's wrong-code answer.
            type(reg, R.id.et_code, c[2].startsWith("验证码错误") ? wrong(code) : code);
            type(reg, R.id.et_new_password, "654321");
            type(reg, R.id.et_real_name, "赵六");
            type(reg, R.id.et_idcard_number, VALID_ID);
            pickCity(reg, 0);
            choosePhoto(reg, R.id.iv_id_card_positive, image("p", 0x101010));
            choosePhoto(reg, R.id.iv_id_card_negative, image("n", 0x202020));
            choosePhoto(reg, R.id.iv_id_card_handle, image("h", 0x303030));
            click(reg, R.id.iv_agree);
            click(reg, R.id.tv_register);
            waitForToast(c[2]);
            assertFalse(reg.isFinishing());
        }
        assertEquals(accounts, accountCount());
        // The refused re-registration must not touch the existing account's password.
        assertEquals("123456", account("13800000002").getString("password"));
    }

    @Test
    public void forgottenPasswordCodeChecks() throws Exception {
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.et_mobile, "13900000005");
        click(forget, R.id.tv_get_code);
        // An unregistered number is refused by the server, and no countdown starts, so the button
        // stays enabled.
        waitForToast("该手机号未注册");
        assertTrue(forget.findViewById(R.id.tv_get_code).isEnabled());
        click(forget, R.id.tv_next);
        assertEquals("请先获取手机验证码", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.et_mobile, "13800000002");
        String code = getCode(forget, "13800000002", "UPDATE");
        click(forget, R.id.tv_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_code, wrong(code));
        // Switching the mobile after the code was sent is refused locally, and the code field is
        // cleared.
        type(forget, R.id.et_mobile, "13800000001");
        click(forget, R.id.tv_next);
        assertEquals("手机号与验证码不匹配", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(forget, R.id.et_code));
        assertNull(Shadows.shadowOf(forget).getNextStartedActivity());
        assertFalse(forget.isFinishing());

        // a wrong code goes on to the reset, where the server refuses it
        type(forget, R.id.et_mobile, "13800000002");
        type(forget, R.id.et_code, wrong(code));
        click(forget, R.id.tv_next);
        Activity find = open(FindPwdActivity.class, Shadows.shadowOf(forget).getNextStartedActivity());
        type(find, R.id.et_new_password, "newpass1");
        type(find, R.id.et_confirm_password, "newpass1");
        click(find, R.id.tv_confirm);
        waitForToast("验证码错误或已失效");
        assertFalse(find.isFinishing());
        // The refused reset leaves the stored password unchanged.
        assertEquals("123456", account("13800000002").getString("password"));
    }

    private static String wrong(String code) {
        // Returns a six-digit code that is never equal to the issued one.
        return code.equals("111111") ? "222222" : "111111";
    }
}
