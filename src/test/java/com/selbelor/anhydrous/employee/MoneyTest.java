/*
 * Robolectric tests for the worker's money screens: the income balance and log, balance and
 * commission withdrawals to Alipay, WeChat or the balance, withdrawal records, the rule pages, and
 * the invite card with its QR code, invited users and their orders. Each test starts from a reset
 * backend with worker 13800000001 logged in. It opens real activities through start or open,
 * drives them with taps and typed text, and waits until the screens show what the backend returns.
 * Controllers made by start are kept in screens and destroyed after the test. Several tests seed
 * balance or commission in SpUtils to give a screen a cached amount.
 */
package com.selbelor.anhydrous.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.activity.mine.CommissionWithdrawActivity;
import com.selbelor.anhydrous.employee.activity.mine.InventActivity;
import com.selbelor.anhydrous.employee.activity.mine.InventUserListActivity;
import com.selbelor.anhydrous.employee.activity.mine.InventUserOrderListActivity;
import com.selbelor.anhydrous.employee.activity.mine.MyCommissionActivity;
import com.selbelor.anhydrous.employee.activity.mine.MyIncomeActivity;
import com.selbelor.anhydrous.employee.activity.mine.WithdrawActivity;
import com.selbelor.anhydrous.employee.activity.mine.WithdrawRecordActivity;
import com.selbelor.anhydrous.employee.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTestSupport {

    /**
     * Runs before each test, so amounts such as the 268.50 balance and the 88.00 commission hold
     * at the start of every test.
     */
    @Before
    public void worker() {
        resetBackend();
        loggedInAs("13800000001");
    }

    /**
     * Every controller built by start(), in order of creation; closeScreens destroys each one
     * after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Destroys this test's screens so that none stays subscribed to events (EventBus) into the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens)
            c.destroy();
    }

    /**
     * Builds the activity through create, start and resume (setup) with the given intent, which
     * may be null, and records its controller so it is destroyed after the test.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    /** Starts the screen the "from" activity asked for, checking it is the expected one. */
    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        // waitForStarted gives the intent the screen launched. Its component must name the
        // expected class, and that same intent, extras included, starts the new screen.
        Intent next = waitForStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view "id" in each row of the screen's list (header rows left out). */
    private static List<String> column(Activity a, int id) {
        // A header-wrapped adapter is unwrapped, so index 0 is the first data row and not a
        // header.
        ListView list = a.findViewById(R.id.lv_list);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        // Each row is built fresh with a null convertView, so its text is what the adapter binds
        // now, whether or not the row is on screen.
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    private static void waitRows(Activity a, int id, String... expected) {
        List<String> want = Arrays.asList(expected);
        // Polls until the column matches exactly, order and count included; one extra or one
        // missing row keeps it waiting.
        waitFor("rows " + want, () -> want.equals(column(a, id)));
    }

    /** Drags the refresh layout by dy (down > 0 refreshes, up < 0 loads more) and lets its 1 s delay pass. */
    private static void pull(Activity a, float dy) {
        View refresh = a.findViewById(R.id.refresh);
        ListView list = a.findViewById(R.id.lv_list);
        // The list is first scrolled to the edge the drag acts on: the top for a pull down, the
        // last row for a pull up.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 50 for a pull down, or at 50 - dy for a pull up, so every point
        // stays positive: dy = -400 moves from 450 to 50, and dy = 400 moves from 50 to 450.
        float x = 50, y = dy > 0 ? 50 : 50 - dy;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves cover the distance in quarter steps, one millisecond apart, before the
        // release at the full offset.
        for (int i = 1; i <= 4; i++)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y + dy, 0));
        // A second of looper time lets the layout's delayed refresh or load-more run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Opens a fresh income screen, so the balance is the one the backend reports now and not text
     * left on a screen opened earlier.
     */
    private void balanceIs(String amount) {
        Activity income = open(MyIncomeActivity.class, null);
        waitFor("balance " + amount, () -> amount.equals(text(income, R.id.tv_income)));
    }

    @Test
    public void incomeShowsBalanceAndLogRefreshesAndPages() {
        // Two rows per page: the first page of the log holds two entries and a pull up fetches a
        // third. The property is cleared in finally so later tests use the default page size.
        System.setProperty("backend.pageSize", "2");
        try {
            Activity income = open(MyIncomeActivity.class, null);
            waitFor("balance", () -> "268.50".equals(text(income, R.id.tv_income)));
            // The balance shown is also kept in SpUtils under the key balance.
            assertEquals("268.50", SpUtils.getString(income, "balance", ""));
            waitRows(income, R.id.tv_cause, "提现到支付宝", "洗车订单收入（W202312200001）");
            assertEquals(Arrays.asList("-100.00", "+30.00"), column(income, R.id.tv_income));
            pull(income, -400);
            // The third row is appended after the first two, not put in their place.
            waitRows(income, R.id.tv_cause, "提现到支付宝", "洗车订单收入（W202312200001）", "洗车订单收入（W202312180001）");
            pull(income, 400);
            // A pull down goes back to page one, leaving two rows again.
            waitRows(income, R.id.tv_cause, "提现到支付宝", "洗车订单收入（W202312200001）");
            assertEquals(View.GONE, income.findViewById(R.id.ll_nogoods).getVisibility());
        } finally {
            System.clearProperty("backend.pageSize");
        }
    }

    @Test
    public void alipayWithdrawalLowersBalanceAndShowsInLogAndRecords() {
        // The controller is kept so the income screen can be paused and resumed later to reload
        // its balance.
        ActivityController<MyIncomeActivity> incomeScreen = start(MyIncomeActivity.class, null);
        MyIncomeActivity income = incomeScreen.get();
        waitFor("balance", () -> "268.50".equals(text(income, R.id.tv_income)));
        click(income, R.id.tv_2_withdraw);
        WithdrawActivity withdraw = follow(income, WithdrawActivity.class);
        // The submit button stays disabled until the withdrawal-day settings arrive and allow
        // today.
        waitFor("withdrawal day", () -> withdraw.findViewById(R.id.tv_withdraw).isEnabled());
        assertEquals("每月1日至31日均可申请提现，1-3个工作日内到账", text(withdraw, R.id.tv_withdraw_day));
        assertEquals("可提现余额：268.50", text(withdraw, R.id.tv_can_withdraw));
        type(withdraw, R.id.et_money, "12.5");
        type(withdraw, R.id.et_zfb_username, "worker@example.com");
        type(withdraw, R.id.et_zfb_name, "张师傅");
        click(withdraw, R.id.tv_withdraw);
        waitForToast("提现申请已提交，请等待审核");
        assertTrue(withdraw.isFinishing());
        // While the withdraw screen finishes, the income log already lists the new withdrawal
        // first, ahead of the three starting entries; the typed 12.5 shows as -12.50.
        waitRows(income, R.id.tv_cause, "提现到支付宝", "提现到支付宝", "洗车订单收入（W202312200001）", "洗车订单收入（W202312180001）");
        assertEquals("-12.50", column(income, R.id.tv_income).get(0));
        // The balance is checked after the income screen is paused and resumed: 268.50 - 12.50 =
        // 256.00.
        incomeScreen.pause().resume();
        waitFor("new balance", () -> "256.00".equals(text(income, R.id.tv_income)));

        // The record link is tapped on the withdraw screen object even though it is finishing, and
        // follow still reads the intent it started.
        click(withdraw, R.id.tv_righttext);
        Activity records = follow(withdraw, WithdrawRecordActivity.class);
        // Three records: the new request plus the two that withdrawalRecordsOfBothKinds sees at
        // the start.
        waitFor("records", () -> column(records, R.id.tv_cause).size() == 3);
        // The new request comes first and is marked 审核中 (under review).
        assertEquals("提现到支付宝（审核中）", column(records, R.id.tv_cause).get(0));
        assertEquals("-12.50", column(records, R.id.tv_income).get(0));
    }

    @Test
    public void withdrawChecksStopBeforeAnyRequest() {
        // A cached balance is seeded because the withdraw screen is opened directly here, not from
        // the income screen.
        SpUtils.putData(RuntimeEnvironment.getApplication(), "balance", "268.50");
        // Each case leaves one field empty: the amount, the Alipay account or the Alipay real
        // name. The last column is the toast expected.
        String[][] cases = {
                {"", "a@b.com", "张师傅", "请输入要提现的金额"},
                {"10", "", "张师傅", "请输入支付宝账号"},
                {"10", "a@b.com", "", "请输入支付宝认证姓名"},
        };
        for (String[] c : cases) {
            Activity withdraw = open(WithdrawActivity.class, null);
            type(withdraw, R.id.et_money, c[0]);
            type(withdraw, R.id.et_zfb_username, c[1]);
            type(withdraw, R.id.et_zfb_name, c[2]);
            click(withdraw, R.id.tv_withdraw);
            // Lets pending work run, so the screen would have had time to finish if a request had
            // gone out.
            settle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(withdraw.isFinishing());
        }
        // The balance read back from the server is unchanged.
        balanceIs("268.50");
    }

    @Test
    public void wechatWithdrawalStopsAtTheCancelledSignIn() {
        SpUtils.putData(RuntimeEnvironment.getApplication(), "balance", "268.50");
        Activity withdraw = open(WithdrawActivity.class, null);
        // Choosing WeChat swaps the Alipay fields for the WeChat layout.
        click(withdraw, R.id.lay_weixin);
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.ll_wx_layout).getVisibility());
        assertEquals(View.GONE, withdraw.findViewById(R.id.ll_zfb).getVisibility());
        // Asking for WeChat authorization ends in the 取消授权 (authorization cancelled) toast, and
        // the authorize button stays visible.
        click(withdraw, R.id.tv_get_permission);
        waitForToast("取消授权");
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.tv_get_permission).getVisibility());
        type(withdraw, R.id.et_money, "10");
        // Without authorization the submit is refused with a toast, the screen stays open and the
        // balance is unchanged.
        click(withdraw, R.id.tv_withdraw);
        waitForToast("请先获取微信授权");
        settle();
        assertFalse(withdraw.isFinishing());
        balanceIs("268.50");
    }

    @Test
    public void amountFilterKeepsTwoDecimalsAndTheBalanceCap() {
        // The cached balance of 268.50 is the cap the amount filter applies.
        SpUtils.putData(RuntimeEnvironment.getApplication(), "balance", "268.50");
        Activity withdraw = open(WithdrawActivity.class, null);
        // Pairs of typed text and the text the field keeps. A third decimal is dropped (12.345
        // becomes 12.34), a lone point gets a leading 0, a digit after a leading 0 is dropped, a
        // second point is dropped, and 1000 is replaced by the cap text 268.50, while 268.5 is
        // within the cap.
        String[][] cases = {
                {"12.345", "12.34"}, {".", "0."}, {"05", "0"}, {"0.5", "0.5"}, {"1.2.", "1.2"}, {"1000", "268.50"}, {"268.5", "268.5"},
        };
        for (String[] c : cases) {
            type(withdraw, R.id.et_money, c[0]);
            // The typed input is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], text(withdraw, R.id.et_money));
        }
        SpUtils.putData(RuntimeEnvironment.getApplication(), "commission", "88.00");
        Activity commission = open(CommissionWithdrawActivity.class, null);
        View button = commission.findViewById(R.id.tv_withdraw);
        // With an empty field, and with 0., the commission submit stays disabled. An amount over
        // the cached 88.00 is replaced by 88.00, which enables the button.
        assertFalse(button.isEnabled());
        type(commission, R.id.et_money, "0.");
        assertFalse(button.isEnabled());
        type(commission, R.id.et_money, "100");
        assertEquals("88.00", text(commission, R.id.et_money));
        assertTrue(button.isEnabled());
    }

    @Test
    public void commissionCapIsTheServerAmount() {
        // nothing cached yet: the typed amount stays while the amount is unknown
        Activity first = open(CommissionWithdrawActivity.class, null);
        type(first, R.id.et_money, "20");
        assertEquals("20", text(first, R.id.et_money));
        // a stale cached amount gives way to the server's 88.00
        SpUtils.putData(RuntimeEnvironment.getApplication(), "commission", "10.00");
        Activity withdraw = open(CommissionWithdrawActivity.class, null);
        // The screen replaces the cached 10.00 with the server's 88.00, so 50 is no longer capped
        // to 10.00.
        waitFor("withdrawable", () -> "可提现余额：88.00".equals(text(withdraw, R.id.tv_can_withdraw)));
        type(withdraw, R.id.et_money, "50");
        assertEquals("50", text(withdraw, R.id.et_money));
    }

    @Test
    public void amountOverTheBalanceIsRefusedByTheServer() {
        // a balance cached on an earlier visit, higher than the one the server now holds
        SpUtils.putData(RuntimeEnvironment.getApplication(), "balance", "300.00");
        Activity withdraw = open(WithdrawActivity.class, null);
        waitFor("withdrawal day", () -> withdraw.findViewById(R.id.tv_withdraw).isEnabled());
        // 300 passes the local cap because the cache says 300.00, so the refusal has to come from
        // the server.
        type(withdraw, R.id.et_money, "300");
        type(withdraw, R.id.et_zfb_username, "worker@example.com");
        type(withdraw, R.id.et_zfb_name, "张师傅");
        click(withdraw, R.id.tv_withdraw);
        waitForToast("提现金额超过可提现余额");
        assertFalse(withdraw.isFinishing());
        // The server's 268.50 is untouched.
        balanceIs("268.50");
    }

    @Test
    public void dayThatIsNotAWithdrawalDayLeavesTheButtonOff() {
        // today % 28 + 1 is always a day other than today, and always between 1 and 28, so every
        // month has it: day 5 gives 6, day 28 gives 1, day 31 gives 4.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String other = String.valueOf(today % 28 + 1);
        // The backend settings name that single day as the withdrawal day and set the rule text.
        // Waiting for that text confirms the settings reached the screen before the button is
        // checked.
        backend("GET", "/admin/set?key=cashoutDay.days&value=" + other, null);
        backend("GET", "/admin/set?key=cashoutDay.content&value=only" + other, null);
        SpUtils.putData(RuntimeEnvironment.getApplication(), "balance", "268.50");
        Activity withdraw = open(WithdrawActivity.class, null);
        waitFor("withdraw days", () -> ("only" + other).equals(text(withdraw, R.id.tv_withdraw_day)));
        assertFalse(withdraw.findViewById(R.id.tv_withdraw).isEnabled());
    }

    @Test
    public void commissionShowsAmountAndLogThenWithdrawsToAlipay() {
        ActivityController<MyCommissionActivity> screen = start(MyCommissionActivity.class, null);
        MyCommissionActivity mine = screen.get();
        // The commission of 88.00 is the sum of the two log entries, 38.00 and 50.00.
        waitFor("commission", () -> "88.00".equals(text(mine, R.id.tv_my_commission)));
        waitRows(mine, R.id.tv_content, "邀请用户下单佣金", "邀请用户下单佣金");
        assertEquals(Arrays.asList("38.00", "50.00"), column(mine, R.id.tv_amount));
        mine.findViewById(R.id.ll_commission_withdraw).performClick();
        Activity withdraw = follow(mine, CommissionWithdrawActivity.class);
        waitFor("withdrawable", () -> "可提现余额：88.00".equals(text(withdraw, R.id.tv_can_withdraw)));
        type(withdraw, R.id.et_money, "20");
        type(withdraw, R.id.et_zfb_username, "worker@example.com");
        type(withdraw, R.id.et_zfb_name, "张师傅");
        click(withdraw, R.id.tv_withdraw);
        waitForToast("提现申请已提交，请等待审核");
        assertTrue(withdraw.isFinishing());
        // The log gains a 佣金提现 (commission withdrawal) row on top without leaving the screen. The
        // amount updates after pause and resume: 88.00 - 20.00 = 68.00.
        waitRows(mine, R.id.tv_content, "佣金提现", "邀请用户下单佣金", "邀请用户下单佣金");
        screen.pause().resume();
        waitFor("new commission", () -> "68.00".equals(text(mine, R.id.tv_my_commission)));
    }

    @Test
    public void commissionToTheBalanceRaisesTheBalance() {
        SpUtils.putData(RuntimeEnvironment.getApplication(), "commission", "88.00");
        Activity withdraw = open(CommissionWithdrawActivity.class, null);
        // Moving commission to the balance hides both the Alipay and the WeChat fields, so only
        // the amount is typed.
        click(withdraw, R.id.lay_balance);
        assertEquals(View.GONE, withdraw.findViewById(R.id.ll_zfb).getVisibility());
        assertEquals(View.GONE, withdraw.findViewById(R.id.ll_wx_layout).getVisibility());
        type(withdraw, R.id.et_money, "30");
        click(withdraw, R.id.tv_withdraw);
        waitForToast("佣金已转入余额");
        assertTrue(withdraw.isFinishing());
        Activity income = open(MyIncomeActivity.class, null);
        // 268.50 + 30.00 = 298.50.
        waitFor("balance", () -> "298.50".equals(text(income, R.id.tv_income)));
        waitFor("log", () -> column(income, R.id.tv_cause).contains("佣金转入"));
        // The 30.00 is read from the row of the 佣金转入 (commission transfer in) entry, wherever that
        // row falls in the log.
        assertEquals("30.00", column(income, R.id.tv_income).get(column(income, R.id.tv_cause).indexOf("佣金转入")));
    }

    @Test
    public void withdrawalRecordsOfBothKinds() {
        // Opened with no intent, the records screen lists balance withdrawals: one refused WeChat
        // withdrawal with its reason and one paid Alipay withdrawal.
        Activity balance = open(WithdrawRecordActivity.class, null);
        waitRows(balance, R.id.tv_cause, "提现到微信（已拒绝：微信账户信息有误）", "提现到支付宝（已到账）");
        assertEquals(Arrays.asList("-20.00", "-100.00"), column(balance, R.id.tv_income));
        assertEquals(View.GONE, balance.findViewById(R.id.ll_nodata_layout).getVisibility());

        SpUtils.putData(RuntimeEnvironment.getApplication(), "commission", "88.00");
        Activity withdraw = open(CommissionWithdrawActivity.class, null);
        // Reached from the commission withdraw screen, the same records activity lists commission
        // withdrawals instead.
        click(withdraw, R.id.tv_righttext);
        Activity commission = follow(withdraw, WithdrawRecordActivity.class);
        waitRows(commission, R.id.tv_cause, "佣金提现到支付宝（已到账）");

        // Worker 13800000005 has no records, so the empty view appears with 暂无数据 (no data).
        loggedInAs("13800000005");
        Activity none = open(WithdrawRecordActivity.class, null);
        waitFor("empty view", () -> none.findViewById(R.id.ll_nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(none, R.id.tv_nodata_text));
    }

    @Test
    public void rulesPagesShowTheirText() {
        SpUtils.putData(RuntimeEnvironment.getApplication(), "commission", "88.00");
        Activity withdraw = open(CommissionWithdrawActivity.class, null);
        click(withdraw, R.id.tv_withdraw_rule);
        // Both rule links open RegistProtocolActivity; the title and the loaded text differ.
        Activity cashoutRule = follow(withdraw, RegistProtocolActivity.class);
        assertEquals("提现规则", text(cashoutRule, R.id.tv_title));
        Activity invite = open(InventActivity.class, null);
        click(invite, R.id.tv_rule_text);
        Activity inviteRule = follow(invite, RegistProtocolActivity.class);
        assertEquals("分享活动规则", text(inviteRule, R.id.tv_title));
        // Each page is paired with a phrase its rule text must contain. The web view's last
        // loadDataWithBaseURL call is polled until it holds that phrase.
        for (Object[] page : new Object[][]{{cashoutRule, "佣金可提现到支付宝"}, {inviteRule, "邀请好友注册并下单"}}) {
            ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) ((Activity) page[0]).findViewById(R.id.web_agreement));
            waitFor("rule text", () -> web.getLastLoadDataWithBaseURL() != null
                    && web.getLastLoadDataWithBaseURL().data.contains((String) page[1]));
        }
    }

    /**
     * Returns null until the image view holds a BitmapDrawable, which lets waitFor poll for the QR
     * image.
     */
    private static Bitmap bitmapOf(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Native graphics mode gives real pixels, so the QR code drawn on the card can be decoded with
     * ZXing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteCardShowsCountsAndTheQrOfTheInviteUrl() throws Exception {
        Activity invite = open(InventActivity.class, null);
        waitFor("counts", () -> "2人".equals(text(invite, R.id.tv_person_count)));
        assertEquals("2单", text(invite, R.id.tv_order_count));
        ImageView qr = invite.findViewById(R.id.iv_binary_code);
        waitFor("qr image", () -> bitmapOf(qr) != null);
        Bitmap b = bitmapOf(qr);
        // ARGB pixels are copied row by row into px for RGBLuminanceSource. HybridBinarizer turns
        // them into the black and white matrix that QRCodeReader decodes.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The code must hold the invite URL: the API base address followed by /invite/u1.
        assertEquals(System.getProperty("employee.api.ip") + "/invite/u1", url);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingTheQrWritesAnImageAndConfirms() {
        Activity invite = open(InventActivity.class, null);
        waitFor("counts", () -> "2人".equals(text(invite, R.id.tv_person_count)));
        click(invite, R.id.tv_save_img);
        // Each poll idles the looper for 50 ms so the save can complete. The check passes once the
        // latest dialog has the tv_remove_tie text view.
        waitFor("confirm dialog", () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove_tie) != null;
        });
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("成功保存二维码到相册", ((TextView) confirm.findViewById(R.id.tv_remove_tie)).getText().toString());
        // Exactly one non-empty .jpg lands in the QrCode folder of external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "QrCode").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // Tapping tv_sure dismisses the confirmation.
        confirm.findViewById(R.id.tv_sure).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void sharingHandsTheCardToTheSystemShareSheet() {
        Activity invite = open(InventActivity.class, null);
        waitFor("counts", () -> "2人".equals(text(invite, R.id.tv_person_count)));
        click(invite, R.id.tv_share_img);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Picking WeChat in the sheet closes it and starts a system chooser wrapping a SEND
        // intent, with the app name as subject and the invite text plus URL as body.
        sheet.findViewById(R.id.ll_weixin).performClick();
        assertFalse(sheet.isShowing());
        Intent chooser = waitForStarted(invite);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("无水洗车", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("快来加入无水洗车赚取佣金吧~\n" + System.getProperty("employee.api.ip") + "/invite/u1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The success toast is checked after the chooser has been started.
        waitForToast("分享成功");
    }

    @Test
    public void invitedUsersAndTheirOrders() {
        Activity invite = open(InventActivity.class, null);
        click(invite, R.id.ll_invite_user_list);
        Activity users = follow(invite, InventUserListActivity.class);
        // Invited users appear with their mobile numbers masked to the first three and last four
        // digits.
        waitRows(users, R.id.tv_nickname, "钱女士", "赵先生");
        assertEquals(Arrays.asList("139****0002", "139****0001"), column(users, R.id.tv_mobile));
        click(invite, R.id.ll_invite_order_list);
        Activity orders = follow(invite, InventUserOrderListActivity.class);
        waitRows(orders, R.id.tv_content, "用户钱女士打蜡套餐", "用户赵先生精洗套餐");
        // Each invited order shows its commission; 38.00 and 50.00 match the commission log.
        assertEquals(Arrays.asList("38.00", "50.00"), column(orders, R.id.tv_amount));

        loggedInAs("13800000005");
        Activity none = open(InventUserOrderListActivity.class, null);
        settle();
        ListView list = none.findViewById(R.id.lv_list);
        // For a worker with no invited orders the adapter holds one row, and that row shows the
        // ll_no_order empty view instead of an order.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_no_order).getVisibility());
    }
}
