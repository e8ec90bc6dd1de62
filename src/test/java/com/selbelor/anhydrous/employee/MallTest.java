/*
 * Runs end-to-end tests of the mall: the home goods list with paging, the rankings, goods detail,
 * order confirmation with totals and addresses, Alipay and WeChat payment, and order detail by
 * status. Each test starts from a reset backend with account 13800000001 logged in. Tests check
 * both what the screens show and, through asWorker, what the backend recorded. Screens are chained
 * by opening the target with the exact intent the previous activity started. Results of
 * startActivityForResult are handed back manually with receiveResult, because separately built
 * activities don't exchange results on their own. The private helpers lay out lists, read row text
 * and search view trees, so assertions work without a real display.
 */
package com.selbelor.anhydrous.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selbelor.anhydrous.employee.activity.goods.AddNewAddressActivity;
import com.selbelor.anhydrous.employee.activity.goods.ComfirmOrderActivity;
import com.selbelor.anhydrous.employee.activity.goods.GoodsDetailActivity;
import com.selbelor.anhydrous.employee.activity.goods.MyAddressActivity;
import com.selbelor.anhydrous.employee.activity.goods.PaySuccessActivity;
import com.selbelor.anhydrous.employee.activity.goods.RangeListActivity;
import com.selbelor.anhydrous.employee.activity.goods.SelectPayActivity;
import com.selbelor.anhydrous.employee.activity.order.GoodsOrderDetailActivity;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.selbelor.anhydrous.employee.widget.EditTextLinearLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.bgabanner.BGABanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallTest extends AppTestSupport {

    /** The Alipay SDK answering "paid" (9000): lives in the tests only. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Before
    public void reset() {
        // The backend is reset first so that address deletions and orders from one test don't leak
        // into the next; then the token for 13800000001 is stored.
        resetBackend();
        loggedInAs("13800000001");
    }

    @After
    public void restorePageSize() {
        // The paging test sets backend.pageSize as a system property; clearing it after every test
        // restores the default page size for later tests.
        System.clearProperty("backend.pageSize");
    }

    /** Drags the refresh layout down (dy > 0, refresh) or up (dy < 0, load more) and lets its delay pass. */
    private static void pull(View layout, float dy) {
        // dy is in dp and scaled by density. A refresh drag starts near the top (y 5) and moves
        // down; a load-more drag starts 300 dp down and moves up. For example, with density 1 and
        // dy -200 the points are 300, 250, 200, 100.
        float d = layout.getResources().getDisplayMetrics().density, y0 = dy > 0 ? 5 : 300 * d;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y0, y0 + dy * d / 4, y0 + dy * d / 2, y0 + dy * d};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50 * d, ys[i], 0));
        // Advances the main looper 1100 ms so callbacks the layout posts with a delay run before
        // the caller checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }

    /** A RecyclerView's data rows (headers skipped), laid out tall enough to show them all. */
    private static List<View> rows(RecyclerView rv, int headers) {
        // Each OR builds an EXACTLY MeasureSpec. The 10000 px height lays out every item, so
        // findViewHolderForAdapterPosition returns a holder for each position; a short height
        // would leave off-screen positions null.
        rv.measure(480 | View.MeasureSpec.EXACTLY, 10000 | View.MeasureSpec.EXACTLY);
        rv.layout(0, 0, 480, 10000);
        List<View> out = new ArrayList<>();
        // Positions below headers are skipped; the home list passes 1 and the ranking list passes
        // 0.
        for (int i = headers; i < rv.getAdapter().getItemCount(); i++)
            out.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return out;
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh row from the adapter without a convertView. The view is not attached to
        // the list, so only listeners on the row itself or its children react to clicks.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Consumes the next intent started by from, checks its target class, then opens that class
     * with the same intent so all extras arrive.
     */
    private static <T extends Activity> T openStarted(Class<T> type, Activity from) {
        Intent next = waitForStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /**
     * Used for screens opened with startActivityForResult; the returned intent is later passed to
     * receiveResult on the caller.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The goods detail of productId, opened as the mall list opens it, then 立即购买: the order screen, loaded. */
    private ComfirmOrderActivity orderScreen(String productId, boolean withAddress) {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("id", productId));
        waitFor("goods detail", () -> detail.findViewById(R.id.tv_direct_buy).isEnabled());
        click(detail, R.id.tv_direct_buy);
        ComfirmOrderActivity order = openStarted(ComfirmOrderActivity.class, detail);
        ListView pays = order.findViewById(R.id.lv_pay_style);
        // The adapter can still be null before the pay methods arrive, so the null check must come
        // first.
        waitFor("pay methods", () -> pays.getAdapter() != null && pays.getAdapter().getCount() == 2);
        int shown = withAddress ? R.id.lay_Address : R.id.lay_noAddress;
        waitFor("address", () -> order.findViewById(shown).getVisibility() == View.VISIBLE);
        return order;
    }

    private static Activity orderDetail(String orderId) {
        Activity a = open(GoodsOrderDetailActivity.class, intent(GoodsOrderDetailActivity.class).putExtra("id", orderId));
        // A non-empty goods title is the sign that the order detail has loaded.
        waitFor("order detail", () -> !text(a, R.id.tv_goods_title).isEmpty());
        return a;
    }

    /** Order detail info rows as "label=value". */
    private static List<String> infoRows(Activity detail) {
        ListView lv = detail.findViewById(R.id.lv_order_info);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = row(lv, i);
            // Rows are rendered through row(), so this reads the adapter's data, not what the
            // ListView has laid out.
            out.add(text(r, R.id.tv_name) + "=" + text(r, R.id.tv_value));
        }
        return out;
    }

    /** Calls the backend with the worker's token, as the app does; returns "data". */
    private static JSONObject asWorker(String method, String path, String form) throws Exception {
        // Uses the token loggedInAs stored, so calls act on the same account as the app. Any
        // answer code other than 100 fails the test.
        JSONObject answer = new JSONObject(backend(method, path, form, SpUtils.getString(RuntimeEnvironment.getApplication(), "user_id", "")));
        assertEquals(100, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    private static JSONObject placedOrder(Activity order) throws Exception {
        // The order screen saves the id of the order it placed under pOid; reading it back lets
        // the test query what the backend recorded.
        return asWorker("GET", "/app/worker/order/info?orderId=" + SpUtils.getString(order, "pOid", ""), null);
    }

    private static void typeIn(Activity a, int id, String s) {
        ((EditTextLinearLayout) a.findViewById(id)).setText(s);
    }

    /** Picks the first province/city/district once the area picker opens (after the areas load). */
    private static void pickArea(Activity form) {
        // The areas load asynchronously, so the click is repeated on each poll until a showing
        // dialog contains a "确定" view. Tapping it accepts the picker's initial selection.
        waitFor("area picker", () -> {
            click(form, R.id.ll_select_area);
            Dialog d = ShadowDialog.getLatestDialog();
            View ok = d == null || !d.isShowing() ? null : findText(d.getWindow().getDecorView(), "确定");
            if (ok != null) ok.performClick();
            return ok != null;
        });
    }

    /**
     * Depth-first search in child order; returns the first view whose text equals s exactly, or
     * null.
     */
    private static View findText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        return null;
    }

    private static MyAddressActivity addressList(Intent intent) {
        MyAddressActivity list = open(MyAddressActivity.class, intent);
        ListView lv = list.findViewById(R.id.lv_list);
        // The list always ends with an add-new row, so a count above 1 means at least one real
        // address has loaded.
        waitFor("addresses", () -> lv.getAdapter().getCount() > 1);
        return list;
    }

    @Test
    public void homeTabShowsBannerAndGoodsRefreshesAndLoadsNextPage() {
        // With page size 2, the first page gives 2 goods plus 1 header, which is 3 items. A
        // load-more adds the third item to make 4. The next load-more brings nothing, shows
        // "没有更多了。" and leaves 4. A refresh goes back to 3.
        System.setProperty("backend.pageSize", "2");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_first_goods);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 3);
        BGABanner banner = main.findViewById(R.id.sy_banner);
        waitFor("banner", () -> banner.getItemCount() == 2);
        List<View> goods = rows(list, 1);
        assertEquals("无水洗车液 500ml", text(goods.get(0), R.id.tv_title));
        assertEquals("39.90", text(goods.get(0), R.id.tv_price));
        assertEquals("128人付款", text(goods.get(0), R.id.tv_buy_count));
        assertEquals("超细纤维洗车毛巾（3条装）", text(goods.get(1), R.id.tv_title));

        View refresh = main.findViewById(R.id.refresh);
        // A negative dy drags up to load the next page.
        pull(refresh, -200);
        waitFor("next page", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("车载便携喷壶", text(rows(list, 1).get(2), R.id.tv_title));
        pull(refresh, -200);
        waitForToast("没有更多了。");
        assertEquals(4, list.getAdapter().getItemCount());

        // A positive dy pulls down to refresh, which reloads page 1 only and drops the page loaded
        // earlier.
        pull(refresh, 200);
        waitFor("refreshed to page 1", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void rankingsOpenFromHomeTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each inner array alternates the title and value of the three rows, for the order ranking
        // and then the service ranking. Each ranking has its own order, so each button must load
        // its own list.
        String[][] expected = {
                {"刘师傅", "3单", "张师傅", "2单", "陈师傅", "1单"},
                {"刘师傅", "88.00", "陈师傅", "60.00", "张师傅", "52.00"}};
        int[] buttons = {R.id.iv_order_range, R.id.iv_service_range};
        for (int t = 0; t < 2; t++) {
            click(main, buttons[t]);
            RangeListActivity range = openStarted(RangeListActivity.class, main);
            RecyclerView rv = range.findViewById(R.id.rl_list);
            waitFor("ranking", () -> rv.getAdapter().getItemCount() == 3);
            List<View> rows = rows(rv, 0);
            for (int i = 0; i < 3; i++) {
                assertEquals(expected[t][2 * i], text(rows.get(i), R.id.tv_title));
                assertEquals(expected[t][2 * i + 1], text(rows.get(i), R.id.tv_other_des));
            }
        }
    }

    @Test
    public void goodsRowOpensDetailAndBuyOpensOrderScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_first_goods);
        // At the default page size all three goods load, which with the header makes 4 items.
        waitFor("goods", () -> list.getAdapter().getItemCount() == 4);
        // Index 1 after skipping the header is the second goods, the one whose detail is asserted
        // below.
        rows(list, 1).get(1).performClick();
        GoodsDetailActivity detail = openStarted(GoodsDetailActivity.class, main);
        waitFor("detail", () -> detail.findViewById(R.id.tv_direct_buy).isEnabled());
        assertEquals("超细纤维洗车毛巾（3条装）", text(detail, R.id.tv_goods_title));
        assertEquals("¥35.00", text(detail, R.id.tv_old_price));
        assertEquals(1, ((BGABanner) detail.findViewById(R.id.sy_banner)).getItemCount());

        click(detail, R.id.tv_direct_buy);
        ComfirmOrderActivity order = openStarted(ComfirmOrderActivity.class, detail);
        assertEquals("¥6.00", text(order, R.id.tv_trans_price));
        waitFor("default address", () -> text(order, R.id.tv_name_phone).equals("张伟\t13800000001"));
        assertEquals("中山东路100号", text(order, R.id.tv_address));
    }

    @Test
    public void totalIsPriceTimesNumberPlusFreightAndServerChargesTheSame() throws Exception {
        ComfirmOrderActivity order = orderScreen("p2", true);
        // Each step is the button tapped ("" for none), the count shown and the total. The numbers
        // imply a unit price of 25.00 plus freight of 6.00: 1 gives 31.00, 2 gives 56.00, 3 gives
        // 81.00. A "-" at count 1 stays at 1.
        String[][] steps = {{"", "1", "31.00"}, {"-", "1", "31.00"}, {"+", "2", "56.00"}, {"+", "3", "81.00"}, {"-", "2", "56.00"}};
        for (String[] s : steps) {
            if (!s[0].isEmpty()) click(order, s[0].equals("+") ? R.id.iv_add : R.id.iv_less);
            assertEquals(s[1], text(order, R.id.tv_count));
            assertEquals(s[2], text(order, R.id.tv_total_price));
            assertEquals(s[2], text(order, R.id.tv_pay_money));
        }
        click(order, R.id.tv_addorder);
        // Without PaidPayTask the payment fails, but the order is already placed, so the backend's
        // amount 56.00 and buyNumber 2 must match the screen.
        waitForToast("订单支付失败！");
        JSONObject placed = placedOrder(order);
        assertEquals("56.00", placed.getString("amount"));
        assertEquals("2", placed.getJSONObject("product").getString("buyNumber"));
    }

    @Test
    public void orderWithoutAddressIsRefused() throws Exception {
        // Deleting both stored addresses, ad1 and ad2, through the backend leaves the account with
        // none, so the order screen shows the no-address layout.
        for (String id : new String[]{"ad1", "ad2"}) asWorker("POST", "/app/worker/mine/address/own/del", "addressId=" + id);
        ComfirmOrderActivity order = orderScreen("p1", false);
        assertEquals(View.GONE, order.findViewById(R.id.lay_Address).getVisibility());
        click(order, R.id.tv_addorder);
        settle();
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
        // An empty pOid shows that no order was created.
        assertEquals("", SpUtils.getString(order, "pOid", ""));
        assertFalse(order.isFinishing());
    }

    @Test
    public void payTapsBeforeThePayMethodsLoadAreRefused() {
        // Sets the pay type list handler to none, so loading pay methods fails with a toast. Both
        // pay screens must then refuse the pay tap locally.
        backend("GET", "/admin/set?key=payconfig.workPayTypeListHandler&value=none", null);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("id", "p1"));
        waitFor("goods detail", () -> detail.findViewById(R.id.tv_direct_buy).isEnabled());
        click(detail, R.id.tv_direct_buy);
        ComfirmOrderActivity order = openStarted(ComfirmOrderActivity.class, detail);
        waitFor("address", () -> order.findViewById(R.id.lay_Address).getVisibility() == View.VISIBLE);
        waitForToast("支付配置不存在");
        click(order, R.id.tv_addorder);
        // The refusal is asserted right after the click, so it must happen without any request.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // SelectPayActivity is opened directly with an existing order id and amount, the same
        // extras the order detail passes.
        SelectPayActivity pay = open(SelectPayActivity.class, intent(SelectPayActivity.class).putExtra("oid", "mo1").putExtra("money", "23.50"));
        waitForToast("支付配置不存在");
        click(pay, R.id.tv_pay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.getString(pay, "pOid", ""));
        assertFalse(order.isFinishing() || pay.isFinishing());
    }

    @Test
    public void chosenAddressAndRemarkGoWithTheOrder() throws Exception {
        ComfirmOrderActivity order = orderScreen("p1", true);
        click(order, R.id.lay_Address);
        ShadowActivity.IntentForResult pick = startedForResult(order, MyAddressActivity.class);
        // The order screen passes the current address id, ad1, to the list.
        assertEquals("ad1", pick.intent.getStringExtra("addId"));
        MyAddressActivity list = addressList(pick.intent);
        ListView lv = list.findViewById(R.id.lv_list);
        // Picking row 1 finishes the list with a result. That result is handed back by hand and
        // must update both address lines.
        lv.performItemClick(row(lv, 1), 1, 1);
        assertTrue(list.isFinishing());
        shadowOf(order).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("张伟\t13800000001", text(order, R.id.tv_name_phone));
        assertEquals("广东省广州市天河区体育西路8号", text(order, R.id.tv_address));

        ((TextView) order.findViewById(R.id.et_remark)).setText("放门卫");
        click(order, R.id.tv_addorder);
        waitForToast("订单支付失败！");
        JSONObject placed = placedOrder(order);
        // The backend keeps only the street part in addressInfo, while the screen shows province,
        // city, district and street together.
        assertEquals("体育西路8号", placed.getString("addressInfo"));
        assertEquals("放门卫", placed.getString("remark"));
    }

    @Test
    public void addressChecksStopBeforeAnyRequest() {
        String[][] cases = { // name, mobile, pick an area?, detail, toast
                {"", "13900000000", "y", "长江路1号", "请输入收货人姓名"},
                {"赵六", "", "y", "长江路1号", "请输入联系方式"},
                {"赵六", "1390000000", "y", "长江路1号", "请输入正确的手机号码"},
                {"赵六", "23900000000", "y", "长江路1号", "请输入正确的手机号码"},
                {"赵六", "13900000000", "", "长江路1号", "请选择省市区"},
                {"赵六", "13900000000", "y", "", "请输入详细地址"},
        };
        // Each case opens a fresh form so that input from an earlier case can't carry over.
        for (String[] c : cases) {
            AddNewAddressActivity a = open(AddNewAddressActivity.class, intent(AddNewAddressActivity.class));
            typeIn(a, R.id.et_name, c[0]);
            typeIn(a, R.id.et_mobile, c[1]);
            // The area picker is used only when the case's third field is "y"; otherwise the area
            // check must fail.
            if (!c[2].isEmpty()) pickArea(a);
            typeIn(a, R.id.et_address, c[3]);
            click(a, R.id.tv_save);
            settle();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void newDefaultAddressIsTheOnlyDefault() {
        ComfirmOrderActivity order = orderScreen("p1", true);
        click(order, R.id.lay_Address);
        MyAddressActivity list = addressList(startedForResult(order, MyAddressActivity.class).intent);
        ListView lv = list.findViewById(R.id.lv_list);
        // The last row holds the add-new button.
        row(lv, lv.getAdapter().getCount() - 1).findViewById(R.id.ll_newadd).performClick();
        ShadowActivity.IntentForResult add = startedForResult(list, AddNewAddressActivity.class);
        AddNewAddressActivity form = open(AddNewAddressActivity.class, add.intent);
        assertEquals("新增地址", text(form, R.id.tv_title));
        typeIn(form, R.id.et_name, "赵六");
        typeIn(form, R.id.et_mobile, "13900000000");
        pickArea(form);
        typeIn(form, R.id.et_address, "长江路1号");
        click(form, R.id.tv_save);
        waitForToast("添加成功");
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Four rows are three addresses plus the add-new row.
        waitFor("three addresses", () -> lv.getAdapter().getCount() == 4);
        // The new default address must come first, with the list's two-space separator between
        // name and phone.
        assertEquals("赵六  13900000000", text(row(lv, 0), R.id.tv_name_phone));
        assertEquals("河北省石家庄市长安区长江路1号", text(row(lv, 0), R.id.tv_address_desc));
        // Only row 0 shows the default tag, so the earlier default lost it.
        for (int i = 0; i < 3; i++)
            assertEquals(i == 0, row(lv, i).findViewById(R.id.tv_default_tag).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editAndDeleteAddressFromTheList() {
        ComfirmOrderActivity order = orderScreen("p1", true);
        click(order, R.id.lay_Address);
        ShadowActivity.IntentForResult pick = startedForResult(order, MyAddressActivity.class);
        MyAddressActivity list = addressList(pick.intent);
        ListView lv = list.findViewById(R.id.lv_list);

        // Editing row 1 opens the same form in edit mode, filled with that address's area.
        row(lv, 1).findViewById(R.id.ll_address_edit).performClick();
        ShadowActivity.IntentForResult edit = startedForResult(list, AddNewAddressActivity.class);
        AddNewAddressActivity form = open(AddNewAddressActivity.class, edit.intent);
        assertEquals("编辑地址", text(form, R.id.tv_title));
        assertEquals("广东省广州市天河区", text(form, R.id.tv_area_text));
        typeIn(form, R.id.et_name, "李雷");
        click(form, R.id.tv_save);
        waitForToast("修改成功");
        shadowOf(list).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor("edited", () -> text(row(lv, 1), R.id.tv_name_phone).equals("李雷  13800000001"));

        // Deleting the chosen (default) address: the one left becomes the default the order screen shows.
        row(lv, 0).findViewById(R.id.ll_address_delete).performClick();
        // Deletion asks for confirmation; tapping tv_sure sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitForToast("删除成功");
        // Two rows are the one remaining address plus the add-new row.
        waitFor("one left", () -> lv.getAdapter().getCount() == 2);
        shadowOf(order).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor("the other address", () -> text(order, R.id.tv_name_phone).equals("李雷\t13800000001"));
        assertEquals("体育西路8号", text(order, R.id.tv_address));
    }

    @Test
    public void alipayUnpaidSaysSoAndOrderStaysUnpaidToPayAgain() throws Exception {
        ComfirmOrderActivity order = orderScreen("p3", true);
        click(order, R.id.tv_addorder);
        waitForToast("订单支付失败！");
        // A failed payment still finishes the order screen but starts nothing, and the order stays
        // OS_UNPAID so it can be paid from its detail.
        assertTrue(order.isFinishing());
        assertNull(shadowOf(order).getNextStartedActivity());
        assertEquals("OS_UNPAID", placedOrder(order).getString("orderStatus"));
        Activity detail = orderDetail(SpUtils.getString(order, "pOid", ""));
        assertEquals("待支付详情", text(detail, R.id.tv_title));
        // Only the fixed prefix is compared, since the remaining time keeps counting down.
        assertTrue(text(detail, R.id.tv_count_time).startsWith("剩余时间：00:"));
        click(detail, R.id.tv_theme_bg_btn);
        SelectPayActivity pay = openStarted(SelectPayActivity.class, detail);
        assertEquals("¥ 23.50", text(pay, R.id.tv_pay_money));
        ListView pays = pay.findViewById(R.id.lv_pay_style);
        waitFor("pay methods", () -> pays.getAdapter() != null && pays.getAdapter().getCount() == 2);
        // The toast is reset so the wait below can't match the identical failure toast from the
        // first attempt.
        ShadowToast.reset();
        click(pay, R.id.tv_pay);
        waitForToast("订单支付失败！");
        assertTrue(pay.isFinishing());
        assertEquals("OS_UNPAID", placedOrder(pay).getString("orderStatus"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidAlipayOpensOrderDetailFromSuccessScreen() throws Exception {
        ComfirmOrderActivity order = orderScreen("p1", true);
        click(order, R.id.tv_addorder);
        waitForToast("订单支付成功！");
        assertTrue(order.isFinishing());
        PaySuccessActivity success = openStarted(PaySuccessActivity.class, order);
        click(success, R.id.tv_2_order_list);
        Intent next = waitForStarted(success);
        assertEquals(GoodsOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The success screen must carry the placed order's id to the order detail it opens.
        assertEquals(placedOrder(order).getString("orderId"), next.getStringExtra("id"));
        assertTrue(success.isFinishing());
    }

    @Test
    public void wechatPayHandsThePayRequestToTheSdk() {
        ComfirmOrderActivity order = orderScreen("p1", true);
        ListView pays = order.findViewById(R.id.lv_pay_style);
        // Row 1 of the pay list is WeChat; clicking that row selects it for the order.
        View wechat = row(pays, 1);
        assertEquals("微信支付", text(wechat, R.id.tv_pay_name));
        wechat.performClick();
        // The log is cleared so only SDK output from this pay tap is examined.
        ShadowLog.clear();
        click(order, R.id.tv_addorder);
        waitFor("sdk call", () -> !ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").isEmpty());
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) log += item.msg + "\n";
        // The SDK got the server's app id and the pay request; with no WeChat app on the device it refuses it.
        assertTrue(log, log.contains("appId = wx0000000000standin"));
        assertTrue(log, log.contains("sendReq failed for wechat app signature check failed"));
        assertFalse(order.isFinishing());
    }

    @Test
    public void orderDetailShowsTheRowsOfEachStatus() {
        // order, title, pay label and amount, bottom button ("" none), info rows (label=, or label=value start)
        String[][] cases = {
                {"mo1", "待支付详情", "需付款¥39.90", "去支付", "订单编号=M202401050001", "下单时间="},
                {"mo2", "待发货详情", "实付款¥56.00", "", "订单编号=", "下单时间=", "支付时间=", "支付方式=支付宝"},
                {"mo3", "待收货详情", "实付款¥23.50", "确认收货", "订单编号=", "下单时间=", "支付时间=", "发货时间=",
                        "=顺丰速运\tSF1234567890", "支付方式=微信"},
                {"mo4", "已收货详情", "实付款¥79.80", "", "订单编号=", "下单时间=", "支付时间=", "发货时间=",
                        "=中通快递\tZT9876543210", "收货时间=", "支付方式=支付宝"},
                {"mo5", "已取消详情", "实付款", "", "订单编号=", "下单时间="},
        };
        // Fields from index 4 on are expected info rows, so c.length - 4 is their count; mo2, with
        // 8 fields, expects 4 rows. A field ending in "=" matches any value, and logistics rows
        // have an empty label.
        for (String[] c : cases) {
            Activity detail = orderDetail(c[0]);
            assertEquals(c[1], text(detail, R.id.tv_title));
            assertTrue(c[0], (text(detail, R.id.tv_pay_text) + text(detail, R.id.tv_total_price)).startsWith(c[2]));
            // A hidden bottom menu counts as no button, written as "" in the cases.
            boolean button = detail.findViewById(R.id.ll_bottom_menu).getVisibility() == View.VISIBLE;
            assertEquals(c[3], button ? text(detail, R.id.tv_theme_bg_btn) : "");
            List<String> shown = infoRows(detail);
            assertEquals(c[0] + " " + shown, c.length - 4, shown.size());
            for (int i = 4; i < c.length; i++)
                assertTrue(shown.get(i - 4), shown.get(i - 4).startsWith(c[i]));
        }
    }

    @Test
    public void shippedOrderIsConfirmedReceived() {
        Activity detail = orderDetail("mo3");
        click(detail, R.id.tv_theme_bg_btn);
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("是否确认收货？", text(sure.getWindow().getDecorView(), R.id.tv_notice_text));
        sure.findViewById(R.id.tv_sure).performClick();
        waitForToast("确认收货成功");
        assertTrue(detail.isFinishing());
        Activity again = orderDetail("mo3");
        assertEquals("已收货详情", text(again, R.id.tv_title));
        // Index 5 is the receipt-time row, counting order number, order time, pay time, ship time
        // and logistics first. Only the first ten characters of the current date-time are
        // compared, so the finer part of the time is not matched.
        assertTrue(infoRows(again).get(5).startsWith("收货时间=" + MyUtils.getTodayDateTime().substring(0, 10)));
    }
}
