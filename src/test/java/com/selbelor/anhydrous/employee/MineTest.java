/*
 * Robolectric tests drive the worker app's mine tab and every screen reached from it, checking
 * what each shows and what the backend records after profile, phone, password, feedback, order,
 * settings, update and logout actions. Each test starts from resetBackend, logs in and builds
 * activities. mineTab and settings leave the MainActivity in main and the SettingActivity
 * controller in settingScreen, which later assertions read. A click is checked by taking the next
 * started intent off the activity's shadow; where the test goes on, open builds the target from
 * that same intent so its extras arrive. Asynchronous results are awaited with waitFor conditions,
 * and real time is slept only where the order list limits reloads to one per second.
 */
package com.selbelor.anhydrous.employee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.activity.SplashActivity;
import com.selbelor.anhydrous.employee.activity.goods.MyAddressActivity;
import com.selbelor.anhydrous.employee.activity.goods.SelectPayActivity;
import com.selbelor.anhydrous.employee.activity.login.LoginActivity;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.activity.mine.*;
import com.selbelor.anhydrous.employee.activity.order.GoodsOrderListActivity;
import com.selbelor.anhydrous.employee.activity.service.ServiceOrderListActivity;
import com.selbelor.anhydrous.employee.fragment.Fragment3;
import com.selbelor.anhydrous.employee.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTestSupport {

    /**
     * Phone number of the account most tests use; its password is 123456, as loginCode checks
     * after phone and password changes.
     */
    private static final String WORKER = "13800000001";
    /**
     * Rebuilt on every mineTab call, so it always holds the latest main screen. Menu clicks read
     * their started intents from it, and the logout test expects it to be finishing.
     */
    private MainActivity main;
    /**
     * Only settings assigns this; the controller is kept so a test can pause and resume the same
     * screen.
     */
    private ActivityController<SettingActivity> settingScreen;

    /**
     * Runs before each test because tests change server data (password, phone number, version
     * settings), and later tests expect the original values.
     */
    @Before
    public void reset() {
        resetBackend();
    }

    /**
     * Application context shared by SpUtils reads and system services.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in, opens the main screen on its mine tab; returns the tab's view once it has loaded. */
    private View mineTab(String telephone) {
        loggedInAs(telephone);
        // setup drives the activity to resumed, so its start-up requests are already queued on the
        // shadow, which the next line drains.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the location permission request
        // The tab's fragment may attach only after the looper runs, so the view is found by
        // polling rather than read at once.
        click(main, R.id.tv_tab_mine);
        // One-element array so the lambda below can hand the found view back.
        View[] tab = new View[1];
        waitFor("mine tab", () -> {
            // Scans all attached fragments on each poll; if several Fragment3 instances exist, the
            // last one wins.
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof Fragment3) tab[0] = f.getView();
            return tab[0] != null;
        });
        // The tab counts as loaded when the nickname has text or any toast appeared. An account
        // without verification info only toasts, as the first test's third account shows.
        waitFor("mine tab loaded", () -> text(tab[0], R.id.tv_nickname).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        settle();
        return tab[0];
    }

    /**
     * Works on an Activity, a Dialog or a View; any other object fails the cast to View, and the
     * found view must be a TextView.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The latest showing dialog holding that view (not the loading dialog). */
    private static Dialog dialogWith(int id) {
        // Walks the shown dialogs newest first and skips dismissed ones, so a dialog opened a
        // second time is found instead of its earlier copy.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        // Callers usually dereference the result directly, so a missing dialog fails the test with
        // a NullPointerException.
        return null;
    }

    /**
     * Checks the explicit component class name and returns the intent so checks can chain. An
     * implicit intent has no component and would fail here.
     */
    private static Intent opens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Building from the same intent passes its extras, such as oid or type, on to the opened
     * screen.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, opens(type, intent)).setup().get();
    }

    /**
     * Posts the login form straight to the backend and returns the JSON code field (0 if absent).
     * After a password change, the tests expect 100 for the new password and 101 for the old one.
     */
    private static int loginCode(String telephone, String password) throws Exception {
        return new JSONObject(backend("POST", "/app/login/token", "username=" + telephone + "&password=" + password)).optInt("code");
    }

    @Test
    public void mineTabShowsStatsProfileAndBadgeOnlyWhenApproved() {
        View tab = mineTab(WORKER);
        // Stats arrive separately from the nickname that mineTab waited for, so they get their own
        // wait.
        waitFor("stats", () -> text(tab, R.id.tv_order_count).equals("2"));
        assertEquals("52.00", text(tab, R.id.tv_make_in));
        assertEquals("4.9", text(tab, R.id.tv_score));
        assertEquals("张师傅", text(tab, R.id.tv_nickname));
        waitFor("badge", () -> tab.findViewById(R.id.iv_is_verify).getVisibility() == View.VISIBLE);
        // The profile load stores the avatar URL under the ava preference.
        assertTrue(SpUtils.getString(app(), "ava", "").endsWith("/files/avatar-a1.png"));

        // A second mineTab logs in as another account and replaces main; this account shows a
        // nickname but no verified badge.
        View review = mineTab("13800000002");
        assertEquals("李师傅", text(review, R.id.tv_nickname));
        assertEquals(View.GONE, review.findViewById(R.id.iv_is_verify).getVisibility());
        // Without this reset, an earlier toast would let mineTab's load condition pass at once,
        // and waitForToast could match an old toast.
        ShadowToast.reset();
        mineTab("13800000004");
        waitForToast("您还未提交实名认证信息，请先完善资料");
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        View tab = mineTab(WORKER);
        ListView menu = tab.findViewById(R.id.lv_other_menu);
        // Rows in the order the adapter must list them. The settings and about helpers click
        // positions 9 and 7 of this same list.
        Object[][] entries = {
                {"我的佣金", MyCommissionActivity.class}, {"洗车订单", ServiceOrderListActivity.class},
                {"购买订单", GoodsOrderListActivity.class}, {"我的收益", MyIncomeActivity.class},
                {"收货地址", MyAddressActivity.class}, {"消息中心", MessageListActivity.class},
                {"实名认证", VerifyResultActivity.class}, {"关于我们", AboutActivity.class},
                {"意见反馈", FeedBackActivity.class}, {"设置", SettingActivity.class}};
        assertEquals(entries.length, menu.getAdapter().getCount());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i][0], menu.getAdapter().getItem(i));
            // Each click uses a freshly built row view. waitForStarted then reads the next intent
            // main started.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            Intent next = waitForStarted(main);
            opens((Class<?>) entries[i][1], next);
            // The verification entry also passes type 1 to the result screen.
            if (entries[i][0].equals("实名认证")) assertEquals(1, next.getIntExtra("type", 0));
        }
        // Besides the list, the avatar header and the invite icon each open their own screen.
        tab.findViewById(R.id.ll_edit_avater).performClick();
        opens(EditUserInfoActivity.class, waitForStarted(main));
        tab.findViewById(R.id.iv_invent).performClick();
        opens(InventActivity.class, waitForStarted(main));
    }

    private EditUserInfoActivity profile() {
        View tab = mineTab(WORKER);
        // Written before the edit screen opens, so phone-change flows start with WORKER as the
        // current number, which the next screen shows prefilled.
        SpUtils.putData(app(), "mobile", WORKER);
        tab.findViewById(R.id.ll_edit_avater).performClick();
        return open(EditUserInfoActivity.class, waitForStarted(main));
    }

    /** Picks a photo through the PhotoPicker stand-in; returns the avatar saved. */
    private String pickAvatar(int way, boolean camera) throws Exception {
        EditUserInfoActivity edit = profile();
        click(edit, R.id.ll_user_info_avatar);
        // The chooser dialog is found by the option it contains, so the loading dialog is never
        // taken.
        dialogWith(way).findViewById(way).performClick();
        Intent picker = opens(PhotoPickerActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
        assertEquals(camera, picker.getBooleanExtra("OPEN_CAMERA", false));
        // The file name and its last byte both include way, so the camera and album picks are
        // different files with different bytes, and their uploads get different URLs.
        File photo = new File(edit.getCacheDir(), "picked" + way + ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) way});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // Delivers the selected path the way the picker returns it, under SELECTED_PHOTOS with
        // RESULT_OK. This starts the upload and the profile save.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        // A saved profile finishes the edit screen; the nickname preference must still be
        // unchanged.
        waitFor("profile saved", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张师傅", SpUtils.getString(app(), "Name", ""));
        String avatar = SpUtils.getString(app(), "ava", "");
        // The assertion message is the stored value, so a failure shows which URL was saved.
        assertTrue(avatar, avatar.contains("/files/up"));
        return avatar;
    }

    @Test
    public void avatarFromCameraOrGalleryIsUploadedAndSaved() throws Exception {
        String fromCamera = pickAvatar(R.id.tv_capture, true);
        String fromGallery = pickAvatar(R.id.tv_album, false);
        // Two uploads must yield distinct URLs, or the next check could not tell which one the
        // server kept.
        assertFalse(fromGallery.equals(fromCamera));
        // Reloading the tab rewrites ava from the server, so equality proves the second upload is
        // what the server holds.
        mineTab(WORKER); // the server keeps it
        assertEquals(fromGallery, SpUtils.getString(app(), "ava", ""));
    }

    @Test
    public void birthdayPickerFillsTheDate() {
        EditUserInfoActivity edit = profile();
        click(edit, R.id.ll_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based: month 4 is May, so the field must read
        // 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1990-05-17", text(edit, R.id.tv_birthday));
    }

    /**
     * Codes for a new number use the REG use type; checking the current number uses UPDATE.
     */
    private String askCode(Activity fix, String phone) throws Exception {
        return askCode(fix, phone, "REG");
    }

    /**
     * Types the number, taps send, waits until the button shows the countdown suffix, and then
     * reads the issued code from the backend's admin endpoint for that number and use type.
     */
    private String askCode(Activity fix, String phone, String use) throws Exception {
        type(fix, R.id.et_new_phone, phone);
        click(fix, R.id.tv_findPwd_yzm);
        waitFor("code sent", () -> text(fix, R.id.tv_findPwd_yzm).endsWith("秒后重发"));
        return new JSONObject(backend("GET", "/admin/smsCode?mobile=" + phone + "&useType=" + use, null)).optJSONObject("data").optString("code");
    }

    @Test
    public void phoneChangeChecksTheCurrentNumberThenTheNewOne() throws Exception {
        EditUserInfoActivity edit = profile();
        click(edit, R.id.ll_change_mobile);
        // peek keeps the intent for receiveResult later; the get below removes it from the queue
        // and checks its request code.
        Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals(39, shadowOf(edit).getNextStartedActivityForResult().requestCode);
        FixPhoneBeforeActivity before = open(FixPhoneBeforeActivity.class, intent);
        assertEquals(WORKER, text(before, R.id.et_new_phone));
        // The first step proves ownership of the current number with an UPDATE code.
        type(before, R.id.et_verify_code, askCode(before, WORKER, "UPDATE"));
        click(before, R.id.btn_findPwd);
        // This step finishes synchronously once the code is entered, with no server round trip
        // awaited, and starts the next screen.
        assertTrue(before.isFinishing());
        FixPhoneActivity fix = open(FixPhoneActivity.class, shadowOf(before).getNextStartedActivity());
        type(fix, R.id.et_verify_code, askCode(fix, "13900000009"));
        click(fix, R.id.btn_findPwd);
        waitFor("changed", fix::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000009", SpUtils.getString(app(), "mobile", ""));
        // The edit screen is sent a cancel with no data, yet the next assertion expects the new
        // number. So the field follows the stored mobile preference, not the result.
        shadowOf(edit).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("13900000009", text(edit, R.id.tv_mobile));
        // The new number now logs in with the unchanged password.
        assertEquals(100, loginCode("13900000009", "123456"));
    }

    @Test
    public void phoneChecksStopBeforeTheChange() throws Exception {
        loggedInAs(WORKER);
        // Built without an intent, straight on the new-number screen.
        FixPhoneActivity fix = Robolectric.buildActivity(FixPhoneActivity.class).setup().get();
        // Each pair is an input and the expected toast for the send-code button: empty, then ten
        // digits.
        for (String[] c : new String[][]{{"", "请输入新手机号码!"}, {"1380000000", "手机号码格式错误!"}}) {
            type(fix, R.id.et_new_phone, c[0]);
            click(fix, R.id.tv_findPwd_yzm);
            settle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A refused send leaves the button's label as it was, so no countdown started.
            assertEquals("获取验证码", text(fix, R.id.tv_findPwd_yzm));
        }
        String code = askCode(fix, "13900000009");
        // Each row is phone, code and expected toast for submit. The last sends a valid code with
        // a different number than the one it was issued for; every case must leave the screen
        // open.
        String[][] cases = {
                {"", code, "请输入新手机号"}, {"13900000009", "", "请输入验证码"},
                {"13900000008", code, "手机号与验证码不匹配"}};
        for (String[] c : cases) {
            type(fix, R.id.et_new_phone, c[0]);
            type(fix, R.id.et_verify_code, c[1]);
            click(fix, R.id.btn_findPwd);
            settle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(fix.isFinishing());
        }
        // a number another account holds passes the app's checks and is refused by the server
        FixPhoneActivity taken = Robolectric.buildActivity(FixPhoneActivity.class).setup().get();
        // 13800000002 is the second account from the mine-tab test; the app accepts it locally,
        // and the toast awaited next comes from the server.
        type(taken, R.id.et_verify_code, askCode(taken, "13800000002"));
        click(taken, R.id.btn_findPwd);
        waitForToast("该手机号已被注册");
        assertFalse(taken.isFinishing());
        // After the refusal the mobile preference is still empty, which the assertion requires.
        assertEquals("", SpUtils.getString(app(), "mobile", ""));

        // a wrong code for the current number is not known to the app; the server refuses the change
        FixPhoneBeforeActivity before = Robolectric.buildActivity(FixPhoneBeforeActivity.class).setup().get();
        String current = askCode(before, WORKER, "UPDATE");
        // Chooses a code certain to differ from the one just issued.
        type(before, R.id.et_verify_code, current.equals("000000") ? "111111" : "000000");
        click(before, R.id.btn_findPwd);
        // The first step moves on with the wrong code, so the error shows up only when the change
        // is sent.
        FixPhoneActivity refused = open(FixPhoneActivity.class, shadowOf(before).getNextStartedActivity());
        type(refused, R.id.et_verify_code, askCode(refused, "13900000009"));
        click(refused, R.id.btn_findPwd);
        waitForToast("原手机号验证码错误或已失效");
        assertFalse(refused.isFinishing());
        // The refused change left the original number and password working.
        assertEquals(100, loginCode(WORKER, "123456"));
    }

    /**
     * Opens a fresh password screen from the given intent, fills old, new and confirm, and
     * submits. The activity is returned so callers can check whether it finished.
     */
    private static FixPwdActivity fixPwd(Intent intent, String old, String fresh, String confirm) {
        FixPwdActivity fix = open(FixPwdActivity.class, intent);
        type(fix, R.id.et_pwd, old);
        type(fix, R.id.et_new_pwd, fresh);
        type(fix, R.id.et_confirm_pwd, confirm);
        click(fix, R.id.btn_findPwd);
        return fix;
    }

    @Test
    public void passwordChangeFromSettings() throws Exception {
        SettingActivity setting = settings();
        click(setting, R.id.ll_change_pwd);
        // The tap on ll_change_pwd started the password screen, and fixPwd builds it from that
        // intent.
        FixPwdActivity fix = fixPwd(waitForStarted(setting), "123456", "654321", "654321");
        waitFor("changed", fix::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(100, loginCode(WORKER, "654321"));
        assertEquals(101, loginCode(WORKER, "123456"));
    }

    @Test
    public void passwordChecksAndWrongOldPasswordRefused() throws Exception {
        loggedInAs(WORKER);
        Intent intent = new Intent(app(), FixPwdActivity.class);
        // Each row is old, new and confirm password plus the expected toast. The third uses five
        // characters, one below the six-character minimum the toast names.
        String[][] cases = {
                {"", "654321", "654321", "请输入旧密码"}, {"123456", "", "654321", "请输入新密码"},
                {"123456", "65432", "65432", "请输入6-18位密码"}, {"123456", "654321", "", "再次输入新密码"},
                {"123456", "654321", "654322", "两次密码输入不一致"}};
        for (String[] c : cases) {
            // A new activity per case, so no earlier input carries over; settle lets the toast
            // post.
            FixPwdActivity fix = fixPwd(intent, c[0], c[1], c[2]);
            settle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(fix.isFinishing());
        }
        // The old password 111111 passes every local check, so the refusal awaited next comes from
        // the server.
        FixPwdActivity wrongOld = fixPwd(intent, "111111", "654321", "654321");
        waitForToast("原密码错误");
        assertFalse(wrongOld.isFinishing());
        assertEquals(100, loginCode(WORKER, "123456"));
    }

    @Test
    public void feedbackIsSentAndEmptyRefused() {
        loggedInAs(WORKER);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Spaces alone count as empty content, so the app checks trimmed text.
        type(feedback, R.id.et_fill_content, "   ");
        click(feedback, R.id.btn_commit);
        settle();
        assertEquals("请输入您的反馈意见！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.et_fill_content, "地图定位偶尔不准");
        click(feedback, R.id.btn_commit);
        waitFor("sent", feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesListNewestFirstAndDetail() {
        loggedInAs(WORKER);
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_list);
        // The adapter must hold three messages before any row is read.
        waitFor("messages", () -> rows.getAdapter().getCount() == 3);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("平台公告", text(first, R.id.tv_msg_title));
        assertEquals("春节期间订单佣金上浮10%。", text(first, R.id.tv_msg_desc));
        // List rows show an 11-character date and the detail screen a 16-character one; only the
        // lengths are fixed.
        assertEquals(11, text(first, R.id.tv_date_time).length());
        // The second row's title is checked too, so the order of the list matters.
        assertEquals("提现到账", text(rows.getAdapter().getView(1, null, rows), R.id.tv_msg_title));
        first.performClick();
        MessageDetailActivity detail = open(MessageDetailActivity.class, waitForStarted(list));
        waitFor("detail", () -> text(detail, R.id.tv_msg_title).equals("平台公告"));
        assertEquals(16, text(detail, R.id.tv_msg_date).length());
    }

    private static ListView orderRows(GoodsOrderListActivity orders, int tab) {
        // The pager is moved first so that tab's fragment has a view to search.
        orders.vp_content.setCurrentItem(tab);
        return orders.fragmentList.get(tab).getView().findViewById(R.id.lv_list);
    }

    private static View orderRow(ListView rows, int position) {
        // Because of the header, adapter counts are one above the order count: a count of 6 means
        // five orders.
        return rows.getAdapter().getView(position + 1, null, rows); // after the list's header
    }

    @Test
    public void mallOrdersByTabPayAndConfirmReceipt() throws Exception {
        loggedInAs(WORKER);
        GoodsOrderListActivity orders = Robolectric.buildActivity(GoodsOrderListActivity.class).setup().get();
        ListView all = orderRows(orders, 0);
        // Header plus five orders; the first order is unpaid.
        waitFor("all orders", () -> all.getAdapter().getCount() == 6);
        assertEquals("待支付", text(orderRow(all, 0), R.id.tv_status));

        ListView unpaid = orderRows(orders, 1);
        waitFor("unpaid", () -> unpaid.getAdapter().getCount() == 2);
        View row = orderRow(unpaid, 0);
        assertEquals("去支付", text(row, R.id.tv_theme_bg_btn));
        row.findViewById(R.id.tv_theme_bg_btn).performClick();
        Intent pay = opens(SelectPayActivity.class, waitForStarted(orders));
        // The pay screen gets the order id and the price text shown on the row unchanged.
        assertEquals("mo1", pay.getStringExtra("oid"));
        assertEquals(text(row, R.id.tv_goods_price), pay.getStringExtra("money"));

        // Tab 2 is visited before tab 3, and its list is not checked.
        orderRows(orders, 2);
        ListView shipped = orderRows(orders, 3);
        // Header plus one shipped order.
        waitFor("shipped", () -> shipped.getAdapter().getCount() == 2);
        orderRow(shipped, 0).findViewById(R.id.tv_theme_bg_btn).performClick();
        Thread.sleep(1000); // the tab reloads page 1 at most once a second
        // The confirm-receipt dialog is found by its sure button.
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        waitForToast("确认收货成功");
        View empty = orders.fragmentList.get(3).getView().findViewById(R.id.ll_nogoods);
        // With its only order confirmed, the shipped tab reloads and shows its empty view.
        waitFor("tab reloaded", () -> empty.getVisibility() == View.VISIBLE);
        ListView finished = orderRows(orders, 4);
        // The finished tab now lists two orders plus the header.
        waitFor("finished", () -> finished.getAdapter().getCount() == 3);
    }

    /** Pulls the list up past the threshold (load more) and lets the one-second delay pass. */
    private static void pullUp(View refresh) {
        // All four events share one down time and are spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // y falls from 400 to -200, an upward drag of 600 pixels, held at -200 before release; x
        // stays at 100.
        float[] ys = {400, 100, -200, -200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        // Idles the main looper through the one-second delay so the load-more request is made.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Network down or back: with a proxy on a closed port every request fails to connect. */
    private static void networkDown(boolean down) {
        // Leaving http.nonProxyHosts empty removes Java's default bypass for localhost, so every
        // HTTP request goes through the closed proxy. Clearing the three properties restores
        // direct connections.
        for (String[] p : new String[][]{{"http.proxyHost", "127.0.0.1"}, {"http.proxyPort", "1"}, {"http.nonProxyHosts", ""}})
            if (down) System.setProperty(p[0], p[1]);
            else System.clearProperty(p[0]);
    }

    @Test
    public void mallOrderPageThatFailedComesWithTheNextPull() {
        // Sets the page size the backend reads to 2, so the five orders span several pages;
        // cleared in the finally.
        System.setProperty("backend.pageSize", "2");
        try {
            loggedInAs(WORKER);
            GoodsOrderListActivity orders = Robolectric.buildActivity(GoodsOrderListActivity.class).setup().get();
            ListView all = orderRows(orders, 0);
            // Header plus two orders: page 1 only.
            waitFor("page 1", () -> all.getAdapter().getCount() == 3);
            View refresh = orders.fragmentList.get(0).getView().findViewById(R.id.refresh);
            networkDown(true);
            try {
                pullUp(refresh);
                waitForToast("网络访问失败，请检查网络");
            } finally {
                networkDown(false);
            }
            pullUp(refresh);
            // Header plus four orders: the failed page 2 was not skipped but came with this pull.
            waitFor("page 2", () -> all.getAdapter().getCount() == 5);
            // Index 3 is the fourth order, the first on page 2.
            assertEquals("订单号：M202312280001", text(orderRow(all, 3), R.id.tv_store_name));
        } finally {
            System.clearProperty("backend.pageSize");
        }
    }

    private SettingActivity settings() {
        ListView menu = mineTab(WORKER).findViewById(R.id.lv_other_menu);
        // Position 9 is the settings entry; the listener needs no row view, so null is passed.
        menu.performItemClick(null, 9, 9);
        // Settings is started for a result, so its intent is read from the for-result queue.
        Intent intent = opens(SettingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the same start, as seen by the app
        // The controller is kept in settingScreen so a test can pause and resume this same screen.
        settingScreen = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity setting = settingScreen.get();
        // The phone number comes from the server; waiting for it also means the version check has
        // run.
        waitFor("phone", () -> text(setting, R.id.tv_tel).length() > 0);
        return setting;
    }

    @Test
    public void settingsShowsCacheVersionPhoneAndOpensItsPages() throws Exception {
        // 2048 bytes in the cache directory; 2048 / 1024 is shown as 2.00KB.
        File cached = new File(app().getCacheDir(), "img.cache");
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity setting = settings();
        assertEquals("2.00KB", text(setting, R.id.tv_cache_size));
        assertEquals("v1.0", text(setting, R.id.tv_version));
        assertEquals("400-800-6688", text(setting, R.id.tv_tel));

        click(setting, R.id.ll_clear_cache);
        assertEquals("清除缓存成功~", ShadowToast.getTextOfLatestToast());
        // After clearing, the size reads 0.0Byte and the file is gone.
        assertEquals("0.0Byte", text(setting, R.id.tv_cache_size));
        assertFalse(cached.exists());

        click(setting, R.id.ll_contact);
        // Dialing asks first; only the sure button starts ACTION_DIAL with the service number.
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-6688", dial.getDataString());

        // The privacy entry sends flag 1 and the protocol entry flag 2 to RegistProtocolActivity.
        click(setting, R.id.ll_hidden);
        assertEquals(1, shadowOf(setting).getNextStartedActivity().getIntExtra("flag", 0));
        click(setting, R.id.ll_protocol);
        assertEquals(2, opens(RegistProtocolActivity.class, shadowOf(setting).getNextStartedActivity()).getIntExtra("flag", 0));

        // The toggle opens the system notification settings for this package instead of flipping a
        // stored value.
        click(setting, R.id.ck_ts);
        Intent notice = shadowOf(setting).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notice.getAction());
        assertEquals(app().getPackageName(), notice.getStringExtra("android.provider.extra.APP_PACKAGE"));
        ImageView toggle = setting.findViewById(R.id.ck_ts);
        // The icon follows whether notifications are enabled: one drawable while enabled, another
        // once disabled and the screen resumes.
        assertEquals(R.mipmap.anniu_01, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        settingScreen.pause().resume(); // back from the system settings
        assertEquals(R.mipmap.anniu_02, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsThePackage() throws Exception {
        // Mounted external storage and install permission let the download and install go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        SettingActivity setting = settings();
        // The dot shows because the server reports a newer version.
        waitFor("the new-version dot", () -> setting.findViewById(R.id.v_new_version).getVisibility() == View.VISIBLE);
        click(setting, R.id.ll_update);
        waitFor("update dialog", () -> dialogWith(R.id.tv_update) != null);
        Dialog update = dialogWith(R.id.tv_update);
        assertEquals("1. 优化抢单大厅\n2. 修复已知问题", text(update, R.id.tv_notice_text));
        // Cancel closes the dialog, which is not a forced update.
        update.findViewById(R.id.tv_cancel).performClick();
        assertFalse(update.isShowing());

        click(setting, R.id.ll_update);
        waitFor("update dialog again", () -> dialogWith(R.id.tv_update) != null);
        dialogWith(R.id.tv_update).findViewById(R.id.tv_update).performClick();
        // The progress dialog is captured right away because it is dismissed when the download
        // ends.
        Dialog progress = dialogWith(R.id.tv_progress);
        Intent install = waitForStarted(setting);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI from the app's own file provider.
        assertEquals(app().getPackageName() + ".dfileprovider", install.getData().getAuthority());
        assertEquals("100%", text(progress, R.id.tv_progress));
        assertFalse(progress.isShowing());
        // kept in the app's own storage, where no other app can replace it before the install
        File apk = new File(app().getFilesDir(), "download/xdrd_null.apk");
        // Even with external storage mounted, nothing is written there.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/xdrd_null.apk").exists());
        // The saved file must match the backend's package byte for byte, compared as UTF-8 text.
        assertEquals(backend("GET", "/files/employee-update.apk", null), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndInstallNeedsPermission() {
        // Turns on the server's forced-update flag for the worker app.
        backend("GET", "/admin/set?key=versions.androidWorker.forceUpdate&value=1", null);
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        SettingActivity setting = settings();
        click(setting, R.id.ll_update);
        waitFor("update dialog", () -> dialogWith(R.id.tv_update) != null);
        Dialog update = dialogWith(R.id.tv_update);
        // A forced update hides cancel and makes the dialog not cancelable.
        assertEquals(View.GONE, update.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.tv_update).performClick();
        // The refusal is an AlertDialog, found by the platform's message view id.
        Dialog refused = dialogWith(android.R.id.message);
        assertEquals("无法安装！请在设置中打开允许安装未知来源应用！", text(refused, android.R.id.message));
        // The update dialog stays open behind the refusal.
        assertTrue(update.isShowing());
        ((android.support.v7.app.AlertDialog) refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Its positive button sends the user to the unknown-sources setting for this package.
        Intent allow = shadowOf(setting).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        assertEquals("package:" + app().getPackageName(), allow.getDataString());
    }

    @Test
    public void sameVersionShowsTheNewestVersionDialog() {
        // Sets the server version number to 1, which this test treats as the installed version, so
        // no dot shows.
        backend("GET", "/admin/set?key=versions.androidWorker.verNo&value=1", null);
        SettingActivity setting = settings();
        assertEquals(View.GONE, setting.findViewById(R.id.v_new_version).getVisibility());
        click(setting, R.id.ll_update);
        waitFor("newest dialog", () -> dialogWith(R.id.text_view) != null);
        Dialog newest = dialogWith(R.id.text_view);
        assertEquals("您的当前版本\n\n已是最新版本", text(newest, R.id.text_view));
        assertEquals("我知道了", text(newest, R.id.btn_cancel));
        // The newest-version dialog hides its update button and leaves only the dismiss button.
        assertEquals(View.GONE, newest.findViewById(R.id.btn_sureupda).getVisibility());
        newest.findViewById(R.id.btn_cancel).performClick();
        assertFalse(newest.isShowing());
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndTheLauncherOpensLogin() {
        SettingActivity setting = settings();
        click(setting, R.id.btn_logout);
        Dialog confirm = dialogWith(R.id.tv_sure);
        assertEquals("确定退出该帐号？", text(confirm, R.id.tv_notice_text));
        // Cancel keeps the screen and the stored user id.
        confirm.findViewById(R.id.tv_cancel).performClick();
        assertFalse(setting.isFinishing());
        assertFalse(SpUtils.getString(app(), "user_id", "").isEmpty());

        click(setting, R.id.btn_logout);
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        opens(LoginActivity.class, shadowOf(setting).getNextStartedActivity());
        assertTrue(setting.isFinishing());
        // Besides finishing with result code 19, logout also finishes main, and both stored user
        // ids are cleared.
        assertEquals(19, shadowOf(setting).getResultCode());
        assertTrue(main.isFinishing());
        assertEquals("", SpUtils.getString(app(), "user_id", ""));
        assertEquals("", SpUtils.getString(app(), "user_id2", ""));

        // the consent given on this device outlives the logout: no consent dialog
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog with a sure button appears on the launcher screen.
        assertNull(dialogWith(R.id.tv_sure));
        // With the session cleared, the launcher goes to login.
        opens(LoginActivity.class, waitForStarted(splash));
    }

    @Test
    public void aboutOpensAboutUsAndPrivacy() {
        ListView menu = mineTab(WORKER).findViewById(R.id.lv_other_menu);
        // Position 7 is the about entry.
        menu.performItemClick(null, 7, 7);
        AboutActivity about = open(AboutActivity.class, waitForStarted(main));
        click(about, R.id.ll_hide_protocol);
        // The privacy row passes flag 1, the same as in settings.
        assertEquals(1, shadowOf(about).getNextStartedActivity().getIntExtra("flag", 0));
        click(about, R.id.ll_about_us);
        RegistProtocolActivity page = open(RegistProtocolActivity.class, waitForStarted(about));
        WebView web = page.findViewById(R.id.web_agreement);
        // The about-us page is loaded as HTML data into the WebView, so its text is read from the
        // last loadDataWithBaseURL call.
        waitFor("about us page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于我们"));
    }
}
