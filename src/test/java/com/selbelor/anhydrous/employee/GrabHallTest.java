/*
 * Robolectric tests of the grab tab (Fragment2) in MainActivity, the order detail screen, the
 * new-order notice and the push-open paths through SplashActivity. Each test runs against the
 * backend reset to its seed and logged in as a seeded worker. Helpers open the tab and lay out its
 * RecyclerView at a fixed size to read rows in order. Other helpers fake pull gestures, push
 * broadcasts and grabs by another worker over HTTP. Screens built through start() are torn down
 * after each test, and static fields shared across tests are cleared in setUp.
 */
package com.selbelor.anhydrous.employee;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.activity.SplashActivity;
import com.selbelor.anhydrous.employee.activity.login.FindPwdActivity;
import com.selbelor.anhydrous.employee.activity.login.RegisterActivity;
import com.selbelor.anhydrous.employee.activity.mine.MessageDetailActivity;
import com.selbelor.anhydrous.employee.activity.service.PanicOrderActivity;
import com.selbelor.anhydrous.employee.application.MyApplication;
import com.selbelor.anhydrous.employee.fragment.Fragment2;
import com.selbelor.anhydrous.employee.framework.BaseFragment;
import com.selbelor.anhydrous.employee.utils.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Config shadow replaces Robolectric's SoundPool shadow for every test here, so
 * RecordingSoundPool sees each sound the app loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GrabHallTest.RecordingSoundPool.class)
public class GrabHallTest extends AppTestSupport {

    /** Addresses (address + addressInfo) of the seeded open orders wo1001 (25.00), wo1002 (35.00), wo1003 (18.00). */
    private static final String A1 = "北京市东城区东长安街1号停车场A区";
    private static final String A2 = "北京市朝阳区三里屯路19号院2号楼";
    private static final String A3 = "北京市西城区广安门外大街地下停车场B2";

    /** Keeps the SoundPools the app makes, so a test can finish their loading as the device would. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it collects from every shadow instance; setUp clears it, otherwise pools from
         * earlier tests would add to the count checked after a push.
         */
        static final List<RecordingSoundPool> made = new ArrayList<>();

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            // Recorded before delegating so a test can call notifyResourceLoaded on this exact
            // shadow; a pool that loads two sounds is added twice.
            made.add(this);
            return super.load(context, resId, priority);
        }
    }

    /**
     * Screens built through start(), taken down in tearDown; controllers built directly with
     * Robolectric.buildActivity are added here by hand or destroyed by the test itself.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Reset comes first so the login finds the seeded worker and grabs made by an earlier test
        // are undone.
        resetBackend();
        // The default worker; tests that need another call loggedInAs again, which overwrites the
        // stored token.
        loggedInAs("13800000001");
        // These static fields outlive a test: the coordinates are zeroed so one test's location
        // doesn't carry over, and MainActivity.activity is cleared so the push tests can see the
        // app as closed.
        MyApplication.latitude = 0;
        MyApplication.longitude = 0;
        MainActivity.activity = null;
        RecordingSoundPool.made.clear();
        // Granted by default; theDeviceLocationReachesTheGrabList denies them again to cover the
        // request path.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device has a notification sound (the receiver rings it for every notice)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        // Cleared so the two-row page set by the paging test doesn't reach later tests.
        System.clearProperty("backend.pageSize");
        for (ActivityController<?> controller : started) {
            // Only screens not yet destroyed are taken down, since a test may have destroyed some
            // itself.
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible, so the returned activity is on screen with
        // its fragments attached.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private MainActivity main() {
        return start(MainActivity.class, null);
    }

    @Test
    public void recreatingTheMainScreenKeepsOneOfEachTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        click(controller.get(), R.id.tv_tab_order);
        settle();
        // Recreation restores the saved fragments; the count below then holds only BaseFragment
        // tabs, so tabs added again on top of the restored ones would make it more than two.
        controller.recreate();
        settle();
        int tabs = 0, shown = 0;
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof BaseFragment) {
                tabs++;
                // Exactly one of the two tabs may be visible after recreation.
                shown += tab.isHidden() ? 0 : 1;
            }
        }
        assertEquals(2, tabs);
        assertEquals(1, shown);
    }

    /** Gives the device a last known fix. */
    private static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the last known GPS fix is set and no updates are sent, so the app sees it whenever
        // it reads the last known location.
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the grab tab and waits for its first list. */
    private Fragment2 hall(MainActivity main) {
        click(main, R.id.tv_tab_order);
        // Runs the pending fragment transaction so the tab's fragment is in the manager before the
        // search below.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // One-element array because the loop reassigns it, which a local captured by the lambda
        // could not allow.
        Fragment2[] hall = new Fragment2[1];
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof Fragment2)
                hall[0] = (Fragment2) fragment;
        waitFor("the grab list", () -> !rows(hall[0]).isEmpty());
        return hall[0];
    }

    /** The list rows as laid out now, in order. */
    private static List<View> rows(Fragment2 hall) {
        RecyclerView list = hall.rv_first_goods;
        // Robolectric does no layout of its own; measuring and laying out at 1080x4000 on every
        // call makes the RecyclerView bind child views from the adapter's current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        // Children without a tv_address view are skipped, so only order rows are returned, in
        // layout order.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.tv_address) != null)
                rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> addresses(Fragment2 hall) {
        List<String> addresses = new ArrayList<>();
        for (View row : rows(hall))
            addresses.add(((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        return addresses;
    }

    private static void waitForRows(Fragment2 hall, String... expected) {
        // Compares the whole address list, so both order and count must match; each poll lays the
        // list out again through rows().
        waitFor("rows " + Arrays.toString(expected), () -> addresses(hall).equals(Arrays.asList(expected)));
    }

    private static View row(Fragment2 hall, String address) {
        for (View row : rows(hall))
            if (((TextView) row.findViewById(R.id.tv_address)).getText().toString().equals(address))
                return row;
        throw new AssertionError("no row " + address);
    }

    private static int imageOf(View view, int id) {
        // Compares by the resource id Robolectric's shadow records for the drawable rather than by
        // pixels.
        return Shadows.shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Pulls the list down (refresh) or up (next page) past the threshold and lets the delayed reload run. */
    private static void pull(Fragment2 hall, boolean down) {
        View layout = hall.getView().findViewById(R.id.refresh);
        // A pull down runs from y 100 to 900 and a pull up the reverse.
        float from = down ? 100 : 900, to = down ? 900 : 100;
        long t = SystemClock.uptimeMillis();
        // Four events: down, a first move a tenth of the way, a move to the end, then up; for a
        // pull down y goes 100, 180, 900, 900.
        float[] ys = {from, from + (to - from) / 10, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // All events share down time t and step 10 ms apart, with x fixed at 200.
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 200, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idles the main looper through 1.1 s of clock time, so a reload posted with a delay of up
        // to that runs before this returns.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** A push as the push service delivers it: a broadcast to the app's JPush receiver. */
    private static void push(String kind, String msgType, String id) {
        Context app = RuntimeEnvironment.getApplication();
        // The extras field carries a JSON string; for example, push("arrived", "workerRobbing",
        // "wo1002") sends {"msgType":"workerRobbing","id":"wo1002"}.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("kind", kind).putExtra("title", "新订单").putExtra("content", "附近有新的洗车订单")
                .putExtra("extras", "{\"msgType\":\"" + msgType + "\",\"id\":\"" + id + "\"}"));
        // Runs the broadcast and anything the receiver posts to the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another worker grabs the order on the backend. */
    private static void robbedBy(String telephone, String orderId) throws Exception {
        // Logs in over HTTP without touching the app's stored token, so the app stays signed in as
        // its own worker.
        String token = new JSONObject(backend("POST", "/app/login/token", "username=" + telephone + "&password=123456"))
                .getJSONObject("data").getString("access_token");
        // A code other than 100 fails here, so a later refusal in the app is known to follow this
        // worker's grab.
        assertEquals(100, new JSONObject(backend("POST", "/app/worker/snatch/order/robbing", "washOrderId=" + orderId, token)).getInt("code"));
    }

    private static void assertGrabbed() {
        // Needs the grab text among the shown toasts and a latest toast with a custom view; the
        // gravity check then applies to that latest toast.
        waitFor("the grab toasts", () -> ShadowToast.showedToast("抢单成功") && ShadowToast.getLatestToast().getView() != null);
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    private static Dialog noticeDialog() {
        Dialog[] notice = new Dialog[1];
        // The notice is told apart from other dialogs by its ll_detail view; the array carries the
        // dialog out of the lambda.
        waitFor("the new-order notice", () -> (notice[0] = ShadowDialog.getLatestDialog()) != null
                && notice[0].isShowing() && notice[0].findViewById(R.id.ll_detail) != null);
        return notice[0];
    }

    @Test
    public void switchingDutyFlipsTheSwitchAndReloadsTheList() {
        Fragment2 hall = hall(main());
        View view = hall.getView();
        assertEquals("工作中", text(view, R.id.tv_work_status));
        assertEquals(R.mipmap.blue_open, imageOf(view, R.id.iv_switch_open_close));
        assertEquals(R.mipmap.blue_qiang, imageOf(row(hall, A1), R.id.iv_panic_get));

        // The first click takes the on-duty worker off duty; after the toast, the label and switch
        // image must have changed, and the row icons follow once the list reloads.
        click(hall.getActivity(), R.id.ll_work_status);
        waitForToast("修改成功！");
        assertEquals("休息中", text(view, R.id.tv_work_status));
        assertEquals(R.mipmap.blue_close, imageOf(view, R.id.iv_switch_open_close));
        waitFor("grey grab icons", () -> imageOf(row(hall, A1), R.id.iv_panic_get) == R.mipmap.grey_qiang);

        ShadowToast.reset();
        click(hall.getActivity(), R.id.ll_work_status);
        waitForToast("修改成功！");
        assertEquals("工作中", text(view, R.id.tv_work_status));
        waitFor("blue grab icons", () -> imageOf(row(hall, A1), R.id.iv_panic_get) == R.mipmap.blue_qiang);
        // After the second toggle the stored work_status must read "1".
        assertEquals("1", SpUtils.getString(hall.getActivity(), "work_status", ""));
    }

    @Test
    public void aRefusedDutySwitchLeavesTheRowsOnScreen() {
        // Logging in as this seeded worker replaces the default one; its duty switch is refused,
        // so a toast arrives without any change.
        loggedInAs("13800000002");
        Fragment2 hall = hall(main());
        waitForRows(hall, A3, A1, A2);
        click(hall.getActivity(), R.id.ll_work_status);
        waitForToast("实名认证通过后才能开始接单");
        settle();
        hall.rv_first_goods.requestLayout(); // the next layout reads the adapter afresh
        // The same three rows as before the refusal, so it must neither clear the list nor reorder
        // it.
        assertEquals(Arrays.asList(A3, A1, A2), addresses(hall));
        assertEquals("休息中", text(hall.getView(), R.id.tv_work_status));
    }

    /** Checks that inside the image's shape the middle holds pixels far from the shape's colour (a word); returns that colour. */
    private static int shapeWithAWord(ImageView view) throws Exception {
        BufferedImage image;
        try (InputStream in = view.getResources().openRawResource(Shadows.shadowOf(view.getDrawable()).getCreatedFromResId())) {
            image = ImageIO.read(in);
        }
        // The fill colour is sampled at the horizontal middle, an eighth of the way down.
        int w = image.getWidth(), h = image.getHeight(), fill = image.getRGB(w / 2, h / 8), word = 0;
        Color f = new Color(fill, true);
        // Scans the middle half on both axes; a 100x100 image covers x and y from 25 to 74, or
        // 2500 pixels.
        for (int x = w / 4; x < w * 3 / 4; x++)
            for (int y = h / 4; y < h * 3 / 4; y++) {
                Color c = new Color(image.getRGB(x, y), true);
                // A pixel counts when fully opaque and its summed RGB distance from the fill
                // exceeds 200; for example, white on a fill of (0, 120, 255) gives 255 + 135 + 0 =
                // 390.
                if (c.getAlpha() == 255 && Math.abs(c.getRed() - f.getRed()) + Math.abs(c.getGreen() - f.getGreen())
                        + Math.abs(c.getBlue() - f.getBlue()) > 200)
                    word++;
            }
        // More than 20 such pixels are required, so a few stray pixels don't pass as a word.
        assertTrue("a word on the image", word > 20);
        return fill;
    }

    @Test
    public void wordlessButtonsShowAWordAndTheirStatesDiffer() throws Exception {
        Fragment2 hall = hall(main());
        int grab = shapeWithAWord(row(hall, A1).findViewById(R.id.iv_panic_get));
        click(hall.getActivity(), R.id.ll_work_status);
        waitFor("grey grab icons", () -> imageOf(row(hall, A1), R.id.iv_panic_get) == R.mipmap.grey_qiang);
        // The fill before and after going off duty must differ, so the two states differ in colour
        // and not only in resource id.
        assertNotEquals(grab, shapeWithAWord(row(hall, A1).findViewById(R.id.iv_panic_get)));

        FindPwdActivity find = start(FindPwdActivity.class, null);
        ImageView eye = find.findViewById(R.id.iv_switch_show_pwd1);
        int hidden = shapeWithAWord(eye);
        eye.performClick();
        assertEquals(R.mipmap.show_pwd, imageOf(find.getWindow().getDecorView(), R.id.iv_switch_show_pwd1));
        // The eye image's fill must change with its state too.
        assertNotEquals(hidden, shapeWithAWord(eye));

        // Only checks that the ID card image shows a word; its colour is not used.
        shapeWithAWord(start(RegisterActivity.class, null).findViewById(R.id.iv_id_card_positive));
    }

    @Test
    public void theGrabListSortsNearestFirstOrByAmount() {
        // With the device near A1, distance order is A1, A3, A2; with no fix the list comes as A3,
        // A1, A2.
        deviceAt(39.9087, 116.3975);
        Fragment2 hall = hall(main());
        waitForRows(hall, A1, A3, A2);

        click(hall.getActivity(), R.id.ll_sort);
        // Amount order: 35.00 (A2), 25.00 (A1), 18.00 (A3).
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_price_sort).performClick();
        waitForRows(hall, A2, A1, A3);
        assertEquals("订单金额", text(hall.getView(), R.id.tv_sort_text));
        assertEquals("35.00", text(row(hall, A2), R.id.tv_price));

        click(hall.getActivity(), R.id.ll_sort);
        // Switching back to distance restores the first order.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_length_sort).performClick();
        waitForRows(hall, A1, A3, A2);
        assertEquals("离我最近", text(hall.getView(), R.id.tv_sort_text));
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownRefreshes() {
        // Two rows per page: the first page holds the two nearest, A1 and A3; a pull up appends
        // A2, and a pull down reloads only page one.
        System.setProperty("backend.pageSize", "2");
        deviceAt(39.9087, 116.3975);
        Fragment2 hall = hall(main());
        waitForRows(hall, A1, A3);

        pull(hall, false);
        waitForRows(hall, A1, A3, A2);

        pull(hall, true);
        waitForRows(hall, A1, A3);
    }

    @Test
    public void grabbingFromTheListTakesTheOrderOutOfIt() {
        Fragment2 hall = hall(main());
        waitForRows(hall, A3, A1, A2);
        // Clicking the icon grabs straight from the list without opening the detail.
        row(hall, A1).findViewById(R.id.iv_panic_get).performClick();
        assertGrabbed();
        waitForRows(hall, A3, A2);
    }

    @Test
    public void theDetailShowsTheOrderAndGrabsIt() {
        Fragment2 hall = hall(main());
        // Clicking the row body, not its icon, asks for the detail of wo1002.
        row(hall, A2).performClick();
        Intent detail = waitForStarted(hall.getActivity());
        assertEquals(PanicOrderActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("wo1002", detail.getStringExtra("id"));

        // Robolectric only records the started intent, so the test builds the detail screen from
        // it.
        PanicOrderActivity panic = start(PanicOrderActivity.class, detail);
        waitFor("the order", () -> A2.equals(text(panic.getWindow().getDecorView(), R.id.tv_address)));
        View view = panic.getWindow().getDecorView();
        assertEquals("上门服务", text(view, R.id.tv_order_type_tag));
        assertEquals("服务项目：打蜡套餐", text(view, R.id.tv_service_project));
        assertEquals("车辆信息：丰田凯美瑞\t黑色", text(view, R.id.tv_car_info));
        assertEquals("35.00", text(view, R.id.tv_price));

        click(panic, R.id.iv_panic_get);
        assertGrabbed();
        // A successful grab finishes the detail screen, and the list then loses A2.
        assertTrue(panic.isFinishing());
        waitForRows(hall, A3, A1);
    }

    @Test
    public void aSecondGrabOfTheSameOrderShowsTheRefusal() {
        Fragment2 hall = hall(main());
        row(hall, A1).performClick();
        Intent detail = waitForStarted(hall.getActivity());
        PanicOrderActivity first = start(PanicOrderActivity.class, detail);
        waitFor("the order", () -> A1.equals(text(first.getWindow().getDecorView(), R.id.tv_address)));
        click(first, R.id.iv_panic_get);
        assertGrabbed();

        ShadowToast.reset();
        // The same intent again, so the second screen loads the order the first one just grabbed.
        PanicOrderActivity second = start(PanicOrderActivity.class, detail);
        waitFor("the order", () -> A1.equals(text(second.getWindow().getDecorView(), R.id.tv_address)));
        click(second, R.id.iv_panic_get);
        waitForToast("手慢了，该订单已被抢");
        settle();
        // Exactly one toast after settling, so the refusal is not followed by any other message.
        assertEquals(1, ShadowToast.shownToastCount());
        // A refused grab keeps the screen open.
        assertFalse(second.isFinishing());
    }

    @Test
    public void anOrderTakenByAnotherWorkerIsRefused() throws Exception {
        Fragment2 hall = hall(main());
        // Another worker takes wo1003 (A3) on the backend while the list still shows it.
        robbedBy("13800000005", "wo1003");
        row(hall, A3).findViewById(R.id.iv_panic_get).performClick();
        waitForToast("手慢了，该订单已被抢");
        settle();
        assertEquals(1, ShadowToast.shownToastCount());

        ShadowToast.reset();
        row(hall, A3).performClick();
        PanicOrderActivity panic = start(PanicOrderActivity.class, waitForStarted(hall.getActivity()));
        // The detail for that order reports it through a toast and leaves the address empty.
        waitForToast("订单不存在");
        assertEquals("", text(panic.getWindow().getDecorView(), R.id.tv_address));

        // A refresh then drops A3 from the list.
        pull(hall, true);
        waitForRows(hall, A1, A2);
    }

    @Test
    public void aRestingWorkerCannotGrab() {
        // This seeded worker starts off duty.
        loggedInAs("13800000006");
        MainActivity main = main();
        Fragment2 hall = hall(main);
        assertEquals("休息中", text(hall.getView(), R.id.tv_work_status));
        assertEquals(R.mipmap.blue_close, imageOf(hall.getView(), R.id.iv_switch_open_close));

        View icon = row(hall, A1).findViewById(R.id.iv_panic_get);
        assertEquals(R.mipmap.grey_qiang, imageOf(row(hall, A1), R.id.iv_panic_get));
        // performClick returns false when no click listener ran, so the grey icon must have none.
        assertFalse(icon.performClick());

        row(hall, A1).performClick();
        PanicOrderActivity panic = start(PanicOrderActivity.class, waitForStarted(main));
        waitFor("the order", () -> A1.equals(text(panic.getWindow().getDecorView(), R.id.tv_address)));
        assertEquals(R.mipmap.grey_qiang, imageOf(panic.getWindow().getDecorView(), R.id.iv_panic_get));
        assertFalse(panic.findViewById(R.id.iv_panic_get).performClick());

        push("arrived", "workerRobbing", "wo1002");
        Dialog notice = noticeDialog();
        assertEquals(R.mipmap.grey_qiang, imageOf(notice.getWindow().getDecorView(), R.id.iv_panic_get));
        assertFalse(notice.findViewById(R.id.iv_panic_get).performClick());
        settle();
        // No toast at all and the notice still showing, so the click did nothing.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(notice.isShowing());
        // The push leaves the list as it was.
        waitForRows(hall, A3, A1, A2);
    }

    @Test
    public void aNewOrderPushPlaysTheSoundAndItsNoticeGrabs() {
        Fragment2 hall = hall(main());
        push("arrived", "workerRobbing", "wo1002");

        // Exactly one SoundPool loaded the notice sound.
        assertEquals(1, RecordingSoundPool.made.size());
        RecordingSoundPool sound = RecordingSoundPool.made.get(0);
        // Robolectric doesn't finish loading by itself; reporting the load lets the app's
        // load-complete path play the sound.
        sound.notifyResourceLoaded(R.raw.order, true);
        assertTrue(sound.wasResourcePlayed(R.raw.order));

        Dialog notice = noticeDialog();
        View view = notice.getWindow().getDecorView();
        assertEquals(A2, text(view, R.id.tv_address));
        assertEquals("上门服务", text(view, R.id.tv_order_type_tag));
        assertEquals("35.00", text(view, R.id.tv_price));
        notice.findViewById(R.id.iv_panic_get).performClick();
        // The notice closes on the click itself, before the grab toast is awaited.
        assertFalse(notice.isShowing());
        assertGrabbed();
        waitForRows(hall, A3, A1);
    }

    @Test
    public void anOpenedPushOpensTheOrderOrTheMessage() {
        MainActivity main = main();
        // With the main screen alive, an opened order push starts the detail from it directly.
        push("opened", "workerRobbing", "wo1003");
        Intent order = waitForStarted(main);
        assertEquals(PanicOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("wo1003", order.getStringExtra("id"));

        // An opened system-message push starts the message detail the same way.
        push("opened", "workSystem", "m1");
        Intent message = waitForStarted(main);
        assertEquals(MessageDetailActivity.class.getName(), message.getComponent().getClassName());
        MessageDetailActivity detail = start(MessageDetailActivity.class, message);
        waitFor("the message", () -> "平台公告".equals(text(detail.getWindow().getDecorView(), R.id.tv_msg_title)));
    }

    @Test
    public void aPushOpenedWhileTheAppIsClosedGoesThroughSplash() {
        // Each case gives the message type, the id and the screen expected at the end of the
        // chain.
        String[][] cases = {
                {"workerRobbing", "wo1002", PanicOrderActivity.class.getName()},
                {"workSystem", "m2", MessageDetailActivity.class.getName()},
        };
        for (String[] c : cases) {
            // Null from setUp and again after each case's destroy, which makes the receiver take
            // the app as closed.
            assertNull(MainActivity.activity);
            push("opened", c[0], c[1]);
            // With no main screen, the broadcast starts SplashActivity from the application
            // context.
            Intent splash = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

            // Splash passes on to MainActivity, which then passes on to the target, each step
            // carried by the intent the previous screen started.
            Intent main = waitForStarted(start(SplashActivity.class, splash));
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
            Intent opened = waitForStarted(controller.get());
            assertEquals(c[2], opened.getComponent().getClassName());
            assertEquals(c[1], opened.getStringExtra("id"));
            // Destroying the main screen clears MainActivity.activity for the next case; this
            // controller is not in started, so it is destroyed here.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theDeviceLocationReachesTheGrabList() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        deviceAt(39.95, 116.45);
        MainActivity main = main();
        // With the permission denied, the main screen requests fine location when it starts.
        assertTrue(Arrays.asList(Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        Fragment2 hall = hall(main);
        // Without permission the list keeps the order it has with no fix.
        waitForRows(hall, A3, A1, A2);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Robolectric doesn't answer permission requests, so a grant for request code 1 is
        // delivered directly before the refresh.
        main.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pull(hall, true);
        // After the refresh, distance from (39.95, 116.45) puts A2 first.
        waitForRows(hall, A2, A1, A3);
    }
}
