/*
 * Robolectric tests for the worker's wash orders: the list split into status tabs, the order
 * detail screen with its info rows, action button, map route, owner call and navigation, and the
 * start and finish dialogs with their photo and video uploads. Each test resets the backend, logs
 * in as 13800000001, grants location permissions and places the simulated GPS at 39.90, 116.30.
 * Screens are driven by taps, dialogs are found by view id, and activity results are handed back
 * through Robolectric shadows. Outcomes are then read back from the backend over HTTP, with the
 * cached user_id as Authorization. List reloads need both looper time (advance) and a real-time
 * wait (pastReloadThrottle).
 */
package com.selbelor.anhydrous.employee;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selbelor.anhydrous.employee.activity.WatchPhotoListActivityNet;
import com.selbelor.anhydrous.employee.activity.mine.MyIncomeActivity;
import com.selbelor.anhydrous.employee.activity.service.CameraActivity;
import com.selbelor.anhydrous.employee.activity.service.OrderDetailActivity;
import com.selbelor.anhydrous.employee.activity.service.ServiceOrderListActivity;
import com.selbelor.anhydrous.employee.utils.SpUtils;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest extends AppTestSupport {

    @Before
    public void setUp() {
        resetBackend();
        loggedInAs("13800000001");
        // Location permissions are granted up front so the detail screen's location requests are
        // allowed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        setDeviceLocation(39.90, 116.30);
    }

    @After
    public void tearDown() {
        // Only pullUpLoadsNextPageAndPullDownRefreshes sets the page size; clearing it here keeps
        // later tests on the default.
        System.clearProperty("backend.pageSize");
    }

    private static void setDeviceLocation(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time and the GPS provider is enabled before the fix
        // is simulated, so the location manager reports it as the current position.
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).simulateLocation(l);
    }

    /** ServiceOrderListFragment drops a page-1 load within 900 ms (wall clock) of its last one. */
    private static void pastReloadThrottle() {
        try {
            // A real sleep is used because advance() moves only the looper's clock, not the wall
            // clock the 900 ms check reads. 950 ms leaves a 50 ms margin.
            Thread.sleep(950);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void advance(long ms) {
        // Runs every main-looper task due within ms of simulated time, such as delayed refresh
        // callbacks or the one-minute route refresh.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ListView tabList(ServiceOrderListActivity a, int tab) {
        // The tab index is the fragment's position in fragmentList (0 to 3 in these tests), and
        // the fragment must already have created its view.
        return (ListView) a.fragmentList.get(tab).getView().findViewById(R.id.lv_list);
    }

    /** The rows the tab's list draws: each row's plate/type/colour text. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        // Starts after the header rows and strips the 车辆信息： (vehicle info) label, so rows compare
        // directly with the B, A and C constants.
        for (int i = lv.getHeaderViewsCount(); i < adapter.getCount(); i++)
            out.add(((TextView) adapter.getView(i, null, lv).findViewById(R.id.tv_car_info)).getText().toString().replace("车辆信息：", ""));
        return out;
    }

    private static List<String> waitForRows(ListView lv, int n) {
        // Waits for exactly n data rows, headers excluded; n can be 0 to wait for an emptied tab.
        waitFor(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == n);
        return rows(lv);
    }

    private static ServiceOrderListActivity openList() {
        return Robolectric.buildActivity(ServiceOrderListActivity.class).setup().get();
    }

    /** Taps the row of the tab whose car text starts with plate, and opens the detail it starts. */
    private static OrderDetailActivity openRow(ServiceOrderListActivity list, int tab, String plate) {
        ListView lv = tabList(list, tab);
        List<String> r = rows(lv);
        // The first row whose text starts with plate is clicked. The click must start
        // OrderDetailActivity, which is then built from that intent.
        for (int i = 0; i < r.size(); i++)
            if (r.get(i).startsWith(plate)) {
                lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv).performClick();
                Intent detail = waitForStarted(list);
                assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
                return openDetail(detail);
            }
        // Reached when no row matches; the message lists the rows seen.
        throw new AssertionError("no row " + plate + " in " + r);
    }

    private static OrderDetailActivity openDetail(Intent intent) {
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The detail counts as loaded once the project name has been filled in from the server.
        waitFor("order detail", () -> ((TextView) d.findViewById(R.id.tv_project_name)).getText().length() > 0);
        return d;
    }

    private static OrderDetailActivity openOrder(String washOrderId) {
        // The detail screen takes the wash order id in the id extra.
        return openDetail(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", washOrderId));
    }

    /** The body of a GET (as the logged-in worker), or null when it is not there. */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The cached user_id goes in the Authorization header, so the request runs as the
        // logged-in worker.
        c.setRequestProperty("Authorization", SpUtils.getString(RuntimeEnvironment.getApplication(), "user_id", ""));
        if (c.getResponseCode() != 200)
            return null;
        // ISO-8859-1 maps each byte to one char, so the raw bytes survive in the String. File
        // bodies can then be compared exactly, and asWorker recovers the bytes for UTF-8 decoding.
        return new String(readAll(c.getInputStream()), "ISO-8859-1");
    }

    private static JSONObject asWorker(String pathAndQuery) throws Exception {
        String body = get(System.getProperty("employee.api.ip") + "/app" + pathAndQuery);
        // Re-encoding as ISO-8859-1 gives back the original bytes, which are then decoded as UTF-8
        // JSON; the payload is under data.
        return new JSONObject(new String(body.getBytes("ISO-8859-1"), "UTF-8")).getJSONObject("data");
    }

    private static JSONObject order(String washOrderId) throws Exception {
        return asWorker("/worker/snatch/order/info?washOrderId=" + washOrderId);
    }

    /** The view with that id in a showing dialog (the loading dialog is skipped), or null. */
    private static View shownView(int id) {
        // Every dialog shown so far is scanned, but only one that is still showing counts, and the
        // first one holding the id wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null)
                return d.findViewById(id);
        return null;
    }

    private static View inDialog(int id) {
        // Fails with a clear message instead of a NullPointerException later when no showing
        // dialog has the view.
        assertNotNull("a dialog showing that view", shownView(id));
        return shownView(id);
    }

    private static AMap map(Activity d) {
        return ((MapView) d.findViewById(R.id.map)).getMap();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Expected row texts once the label is removed: plate, car model and colour, separated by
     * tabs.
     */
    private static final String B = "京B67890\t丰田凯美瑞\t黑色", A = "京A12345\t大众帕萨特\t白色", C = "京C24680\t本田雅阁\t银色";

    @Test
    public void ordersListedByStatusTab() {
        ServiceOrderListActivity list = openList();
        assertEquals("洗车订单", text(list, R.id.tv_title));
        // Tab 0 lists B then A, tab 1 holds C, tab 2 lists A then B, and tab 3 holds C.
        assertEquals(Arrays.asList(B, A), waitForRows(tabList(list, 0), 2));
        assertEquals(Arrays.asList(C), waitForRows(tabList(list, 1), 1));
        assertEquals(Arrays.asList(A, B), waitForRows(tabList(list, 2), 2));
        assertEquals(Arrays.asList(C), waitForRows(tabList(list, 3), 1));
        // Tapping A in the first tab opens its detail, whose project is 标准洗车 (standard wash).
        OrderDetailActivity d = openRow(list, 0, "京A12345");
        assertEquals("标准洗车", text(d, R.id.tv_project_name));
    }

    /** Drags the refresh layout by dy pixels (positive pulls down to refresh, negative pulls up to load more). */
    private static void pull(View refresh, float dy) {
        long t = SystemClock.uptimeMillis();
        // The points go from 400 to halfway, then to the full offset twice (move, then up). With
        // dy = -600 that is 400, 100, -200, -200, 10 ms apart, all at x 100.
        float[] ys = {400, 400 + dy / 2, 400 + dy, 400 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
    }

    @Test
    public void pullUpLoadsNextPageAndPullDownRefreshes() {
        // One order per page, so the first tab starts with only B and a pull up brings A.
        System.setProperty("backend.pageSize", "1");
        ServiceOrderListActivity list = openList();
        ListView lv = tabList(list, 0);
        View refresh = list.fragmentList.get(0).getView().findViewById(R.id.refresh);
        assertEquals(Arrays.asList(B), waitForRows(lv, 1));
        pull(refresh, -600);
        // The refresh layout acts after a delay; a second of looper time lets the load run.
        advance(1000);
        assertEquals(Arrays.asList(B, A), waitForRows(lv, 2));
        // Without this wait, the pull down would fall within 900 ms of the last page-1 load and be
        // dropped.
        pastReloadThrottle();
        pull(refresh, 600);
        advance(1000);
        // Refreshing goes back to page one, so A drops out again.
        assertEquals(Arrays.asList(B), waitForRows(lv, 1));
    }

    @Test
    public void detailRowsAndButtonFollowTheStatus() {
        // For each order: the info row names in order, then the action button's text, which is
        // empty when the button is hidden.
        String[][] cases = {
                {"wo2001", "订单编号,订单类型,下单时间", "开始服务"},
                {"wo2003", "订单编号,订单类型,开始服务时间", "完成服务"},
                {"wo2004", "订单编号,订单类型,开始服务时间,洗车完成时间", ""},
                {"wo2006", "订单编号,订单类型", ""},
        };
        for (String[] c : cases) {
            OrderDetailActivity d = openOrder(c[0]);
            ListView info = d.findViewById(R.id.lv_order_info);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < info.getAdapter().getCount(); i++)
                names.add(((TextView) info.getAdapter().getView(i, null, info).findViewById(R.id.tv_name)).getText().toString());
            assertEquals(c[0], c[1], String.join(",", names));
            View button = d.findViewById(R.id.tv_start_service);
            // The button is hidden exactly when no text is expected, and the map container is gone
            // in the same cases.
            assertEquals(c[0], c[2].isEmpty(), button.getVisibility() != View.VISIBLE);
            if (!c[2].isEmpty())
                assertEquals(c[2], text(d, R.id.tv_start_service));
            assertEquals(c[0], c[2].isEmpty(), d.findViewById(R.id.ll_map_container).getVisibility() == View.GONE);
            // The call icon shows for wo2003 and for none of the other three orders.
            assertEquals(c[0], c[0].equals("wo2003"), d.findViewById(R.id.iv_call).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void tappingCarPhotoOpensViewerAtThatPhoto() {
        OrderDetailActivity d = openOrder("wo2002");
        GridView photos = d.findViewById(R.id.gv_show_imgs);
        assertEquals(2, photos.getAdapter().getCount());
        // The second photo (index 1) is tapped, so the viewer opens at page 1 and its indicator
        // reads 2/2.
        photos.getAdapter().getView(1, null, photos).performClick();
        Intent viewer = waitForStarted(d);
        assertEquals(WatchPhotoListActivityNet.class.getName(), viewer.getComponent().getClassName());
        Activity w = Robolectric.buildActivity(WatchPhotoListActivityNet.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) w.findViewById(R.id.vp_photos)).getCurrentItem());
        assertEquals("2/2", text(w, R.id.tv_indicator));
    }

    private static void assertPoint(double lat, double lng, LatLng p) {
        // Coordinates must match to within 1e-9 degrees.
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lng, p.longitude, 1e-9);
    }

    @Test
    public void doorServiceRouteStartsAtMyPositionAndFollowsIt() {
        OrderDetailActivity d = openOrder("wo2001");
        AMap map = map(d);
        // The route starts at the simulated device position and ends at the order's address.
        waitFor("route", () -> !map.getPolylines().isEmpty());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertPoint(39.90, 116.30, line.get(0));
        assertPoint(39.92, 116.42, line.get(line.size() - 1));
        // No markers are placed for this route.
        assertTrue(map.getMapScreenMarkers().isEmpty());
        // The camera centres on the midpoint: (39.90 + 39.92) / 2 = 39.91 and (116.30 + 116.42) /
        // 2 = 116.36.
        assertPoint(39.91, 116.36, map.getCameraPosition().target);
        // a minute later the route is asked again from where the device is now
        setDeviceLocation(39.95, 116.35);
        // Sixty seconds of looper time brings the next route request, made from the new fix.
        advance(60000);
        // Exactly one polyline: the earlier route is replaced, not kept beside the new one.
        waitFor("new route", () -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().get(0).latitude == 39.95);
        assertPoint(39.95, 116.35, map.getPolylines().get(0).getPoints().get(0));
        // The camera stays at the first midpoint after the route is redrawn.
        assertPoint(39.91, 116.36, map.getCameraPosition().target);
    }

    @Test
    public void fixedAreaRouteStartsAtCustomersTrackedPosition() {
        OrderDetailActivity d = openOrder("wo2002");
        AMap map = map(d);
        waitFor("route", () -> !map.getPolylines().isEmpty());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // Here the route starts at the customer's tracked position, 39.915, 116.404, and not at
        // the device's 39.90, 116.30.
        assertPoint(39.915, 116.404, line.get(0));
        assertPoint(39.91, 116.39, line.get(line.size() - 1));
        List<Marker> markers = map.getMapScreenMarkers();
        // Two markers: the start (起点) at the route's first point, then the end (终点).
        assertEquals(2, markers.size());
        assertEquals("起点", markers.get(0).getTitle());
        assertPoint(39.915, 116.404, markers.get(0).getPosition());
        assertEquals("终点", markers.get(1).getTitle());
    }

    @Test
    public void callingTheOwnerDialsAfterConfirm() {
        OrderDetailActivity d = openOrder("wo2003");
        click(d, R.id.iv_call);
        // A dialog titled 联系人电话 (contact phone) shows the owner's number before anything is
        // dialled.
        assertEquals("联系人电话", ((TextView) inDialog(R.id.tv_dialog_title)).getText().toString());
        assertEquals("13911110003", ((TextView) inDialog(R.id.tv_notice_text)).getText().toString());
        inDialog(R.id.tv_sure).performClick();
        Intent dial = waitForStarted(d);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in.
        assertEquals("tel:13911110003", dial.getDataString());
    }

    @Test
    public void navigateOpensInstalledMapOrSaysNoneIs() {
        // Order wo2002 hides the navigate action.
        assertEquals(View.GONE, openOrder("wo2002").findViewById(R.id.tv_righttext).getVisibility());
        OrderDetailActivity d = openOrder("wo2001");
        assertEquals("导航", text(d, R.id.tv_righttext));
        click(d, R.id.tv_righttext);
        // With neither map app installed, only a toast appears and the dialog with the AMap row
        // does not open.
        assertEquals("手机未安装地图", ShadowToast.getTextOfLatestToast());
        assertNull(shownView(R.id.ll_gd));
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once the AMap package is installed the navigation dialog opens, with the Baidu row
        // hidden because that app is not installed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        click(d, R.id.tv_righttext);
        assertEquals(View.GONE, inDialog(R.id.ll_bd).getVisibility());
        inDialog(R.id.ll_gd).performClick();
        Intent nav = waitForStarted(d);
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // The destination coordinates are those of the route's end.
        assertTrue(nav.getDataString(), nav.getDataString().contains("dlat=39.92&dlon=116.42"));
        // the whole address arrives, '#' and all, and so does every parameter after it
        String address = "北京市东城区王府井大街88号5#楼地库";
        // getQueryParameter loses everything after an unencoded '#', because the URI treats it as
        // the start of a fragment, so these two checks need it encoded.
        assertEquals(address, nav.getData().getQueryParameter("dname"));
        assertEquals("0", nav.getData().getQueryParameter("t"));
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baiduMap);
        click(d, R.id.tv_righttext);
        inDialog(R.id.ll_bd).performClick();
        Uri baidu = waitForStarted(d).getData();
        // The Baidu destination carries the address after |name:, and the mode is driving.
        assertTrue(baidu.getQueryParameter("destination").endsWith("|name:" + address));
        assertEquals("driving", baidu.getQueryParameter("mode"));
    }

    // ------------------------------------------------------------------ start and finish service

    /** A file of that many bytes whose content depends on its name. */
    private static File file(String name, int bytes) throws Exception {
        // Files go to the app's cache directory; a file with the same name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++)
            b[i] = (byte) (name.hashCode() + i);
        write(f, b);
        return f;
    }

    private static void write(File f, byte[] b) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
    }

    private static File video(String name, int seconds) throws Exception {
        // 2048 bytes with a registered duration of seconds × 1000 ms; for example, 30 s becomes
        // 30000, the value the picker check reads.
        File f = file(name, 2048);
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return f;
    }

    /** Taps the grid cell at position (the add cell when position equals the items held). */
    private static void tapCell(int gridId, int position) {
        GridView g = (GridView) inDialog(gridId);
        // The tap goes to the cell's iv_img2 image, not to the cell itself.
        g.getAdapter().getView(position, null, g).findViewById(R.id.iv_img2).performClick();
    }

    private static int held(int gridId) {
        GridView g = (GridView) inDialog(gridId);
        int n = 0;
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (g.getAdapter().getView(i, null, g).findViewById(R.id.iv_delete_m2).getVisibility() == View.VISIBLE)
                n++;
        return n;
    }

    /** Answers the request the screen started last, after checking what it asked. */
    private static void answer(Activity a, String classOrAction, int resultCode, Intent data) {
        // The request is consumed, so each answer matches the next unanswered request.
        Intent i = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        // Explicit intents are matched by class name, and implicit ones such as the chooser by
        // action.
        assertEquals(classOrAction, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        Shadows.shadowOf(a).receiveResult(i, resultCode, data);
    }

    private static void pickPhoto(Activity d, File photo) {
        // Tapping the cell after the held ones opens the source choice. The album request is
        // answered the way the photo picker would answer it, with one path in SELECTED_PHOTOS.
        tapCell(R.id.gv_select_imgs, held(R.id.gv_select_imgs));
        inDialog(R.id.tv_album).performClick();
        answer(d, "me.iwf.photopicker.PhotoPickerActivity", Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
    }

    private static void pickVideo(Activity d, File video) {
        tapCell(R.id.gv_select_video, held(R.id.gv_select_video));
        inDialog(R.id.tv_select_from_album).performClick();
        // The video album request is a system chooser, answered with a file Uri for the video.
        answer(d, Intent.ACTION_CHOOSER, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    /** Goes through CameraActivity and the system camera it asks, and hands its answer back to the order screen. */
    private static void shoot(Activity d, boolean video) throws Exception {
        // Both kinds of shot start from the video grid's add cell and its camera choice.
        // CameraActivity then offers a photo or a video, and a photo ends up in the image grid.
        tapCell(R.id.gv_select_video, held(R.id.gv_select_video));
        inDialog(R.id.tv_select_from_camera).performClick();
        Intent toCamera = Shadows.shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
        Activity cam = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        click(cam, video ? R.id.tv_record_video : R.id.tv_take_photo);
        Intent system = Shadows.shadowOf(cam).getNextStartedActivityForResult().intent;
        // The file is written where the system camera was told to put it: the JCamera external
        // files folder, under the last path segment of EXTRA_OUTPUT.
        Uri out = system.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File f = new File(cam.getExternalFilesDir("JCamera"), out.getLastPathSegment());
        // Four bytes whose last byte differs between photo and video, so the two uploads are not
        // identical.
        write(f, new byte[]{1, 2, 3, (byte) (video ? 4 : 5)});
        if (video)
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), METADATA_KEY_DURATION, "20000");
        Shadows.shadowOf(cam).receiveResult(system, Activity.RESULT_OK, null);
        assertTrue(cam.isFinishing());
        // CameraActivity's own result code and data are passed on to the order screen, as the
        // system would pass them.
        Shadows.shadowOf(d).receiveResult(toCamera, Shadows.shadowOf(cam).getResultCode(), Shadows.shadowOf(cam).getResultIntent());
    }

    @Test
    public void startServiceUploadsPicksThenOrderMovesToInService() throws Exception {
        // The list controller is kept so the list can be stopped while the detail is open and
        // restarted afterwards, which reloads its tabs.
        ActivityController<ServiceOrderListActivity> lc = Robolectric.buildActivity(ServiceOrderListActivity.class).setup();
        ServiceOrderListActivity list = lc.get();
        waitForRows(tabList(list, 0), 2);
        OrderDetailActivity d = openRow(list, 0, "京B67890");
        lc.pause().stop();
        click(d, R.id.tv_start_service);
        shoot(d, false);
        // Each item is uploaded and shows in its grid before the next one is added.
        waitFor("camera photo uploaded", () -> held(R.id.gv_select_imgs) == 1);
        File photo = file("car.jpg", 3000);
        pickPhoto(d, photo);
        waitFor("photo uploaded", () -> held(R.id.gv_select_imgs) == 2);
        pickVideo(d, video("wash.mp4", 30));
        waitFor("video uploaded", () -> held(R.id.gv_select_video) == 1);
        shoot(d, true);
        waitFor("recording uploaded", () -> held(R.id.gv_select_video) == 2);
        // Lets any remaining upload work finish before submitting.
        settle();
        inDialog(R.id.tv_start_service).performClick();
        waitForToast("已开始服务");
        assertTrue(d.isFinishing());
        JSONObject o = order("wo2001");
        // Status OS_DOING with a start time set. Two images (camera, then gallery) and two videos
        // (gallery, then camera) were saved.
        assertEquals("OS_DOING", o.getString("orderStatus"));
        assertFalse(o.getString("startTime").isEmpty());
        JSONArray images = o.getJSONArray("serviceImages");
        assertEquals(2, images.length());
        assertEquals(2, o.getJSONArray("serviceVideos").length());
        // the gallery photo went up once: no neighbouring upload holds the same bytes
        String url = images.getJSONObject(1).getString("fileUrl");
        String mine = get(url);
        // The upload number n comes from a URL such as .../up7.jpg. The files up6 and up8 must
        // differ from it; a neighbour that does not exist reads as null.
        int n = Integer.parseInt(url.replaceAll(".*/up(\\d+)\\..*", "$1"));
        for (int k : new int[]{n - 1, n + 1})
            assertFalse(mine.equals(get(url.replace("up" + n + ".", "up" + k + "."))));
        // back on the list the tab reloads, and the order is under "in service"
        advance(1000);
        pastReloadThrottle();
        lc.restart().resume();
        assertEquals(Arrays.asList(A), waitForRows(tabList(list, 0), 1));
        list.vp_content.setCurrentItem(1);
        // B has moved to the in-service tab, now next to C.
        assertTrue(waitForRows(tabList(list, 1), 2).contains(B));
    }

    @Test
    public void aPhotoTakenAfterGridPicksIsAddedNotSwapped() throws Exception {
        OrderDetailActivity d = openOrder("wo2001");
        click(d, R.id.tv_start_service);
        pickPhoto(d, file("front.jpg", 1000));
        waitFor("first photo", () -> held(R.id.gv_select_imgs) == 1);
        pickPhoto(d, file("side.jpg", 1000));
        waitFor("second photo", () -> held(R.id.gv_select_imgs) == 2);
        shoot(d, false);
        // The camera photo is added as a third item, and the two gallery picks stay.
        waitFor("camera photo added", () -> held(R.id.gv_select_imgs) == 3);
        inDialog(R.id.tv_start_service).performClick();
        waitForToast("已开始服务");
        assertEquals(3, order("wo2001").getJSONArray("serviceImages").length());
    }

    @Test
    public void pullingUpAtTheEndOfFinishedSaysAllLoaded() {
        ServiceOrderListActivity list = openList();
        list.vp_content.setCurrentItem(2);
        ListView lv = tabList(list, 2);
        assertEquals(Arrays.asList(A, B), waitForRows(lv, 2));
        lv.setSelection(lv.getCount() - 1); // scrolled to the end
        advance(100);
        // A pull up on a last page of two rows brings nothing more, only the all-loaded toast, and
        // the rows stay A then B.
        pull(list.fragmentList.get(2).getView().findViewById(R.id.refresh), -600);
        advance(1000);
        waitForToast("已加载全部");
        assertEquals(Arrays.asList(A, B), rows(lv));
    }

    @Test
    public void startServiceChecksStopBeforeAnyRequest() throws Exception {
        OrderDetailActivity d = openOrder("wo2001");
        click(d, R.id.tv_start_service);
        // Submitting with no photo shows the toast and closes the dialog, so the dialog is opened
        // again.
        inDialog(R.id.tv_start_service).performClick();
        assertEquals("至少上传一张车辆实景照片", ShadowToast.getTextOfLatestToast());
        assertNull(shownView(R.id.gv_select_imgs));
        click(d, R.id.tv_start_service);
        // A 60-second video is refused with the one-minute toast.
        pickVideo(d, video("long.mp4", 60));
        assertEquals("所选视频长度不能大于一分钟", ShadowToast.getTextOfLatestToast());
        File big = video("big.mp4", 30);
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
            // 21 × 1024 × 1024 = 22,020,096 bytes, over the 20 MB limit, while the duration stays
            // at 30 s.
            r.setLength(21L * 1024 * 1024);
        }
        pickVideo(d, big);
        assertEquals("请选择小于20M的视频", ShadowToast.getTextOfLatestToast());
        // A 0-byte photo is refused as having no file to upload.
        pickPhoto(d, file("empty.jpg", 0));
        waitForToast("请选择要上传的文件");
        assertEquals(0, held(R.id.gv_select_imgs));
        assertEquals(0, held(R.id.gv_select_video));
        inDialog(R.id.tv_start_service).performClick();
        settle();
        assertEquals("至少上传一张车辆实景照片", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        // The order is still OS_SERVE on the server.
        assertEquals("OS_SERVE", order("wo2001").getString("orderStatus"));
    }

    @Test
    public void finishServiceAfterConfirmCreditsCommission() throws Exception {
        ActivityController<ServiceOrderListActivity> lc = Robolectric.buildActivity(ServiceOrderListActivity.class).setup();
        ServiceOrderListActivity list = lc.get();
        list.vp_content.setCurrentItem(1);
        waitForRows(tabList(list, 1), 1);
        // C is the only in-service order at the start.
        OrderDetailActivity d = openRow(list, 1, "京C24680");
        lc.pause().stop();
        click(d, R.id.tv_start_service);
        assertEquals("确定完成服务？", ((TextView) inDialog(R.id.tv_notice_text)).getText().toString());
        inDialog(R.id.tv_sure).performClick();
        waitForToast("服务已完成");
        assertTrue(d.isFinishing());
        JSONObject o = order("wo2003");
        assertEquals("OS_FINISH", o.getString("orderStatus"));
        assertFalse(o.getString("finishTime").isEmpty());
        advance(1000);
        pastReloadThrottle();
        lc.restart().resume();
        // After the reload the in-service tab is empty, and the finished tab lists C first, ahead
        // of A and B.
        waitForRows(tabList(list, 1), 0);
        list.vp_content.setCurrentItem(2);
        assertEquals(Arrays.asList(C, A, B), waitForRows(tabList(list, 2), 3));
        Activity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        ListView log = income.findViewById(R.id.lv_list);
        waitFor("income log", () -> log.getAdapter().getCount() > 0);
        // The newest income entry is the 28.00 credit for the finished order's number.
        View top = log.getAdapter().getView(0, null, log);
        assertEquals("洗车订单收入（W202312290001）", ((TextView) top.findViewById(R.id.tv_cause)).getText().toString());
        assertEquals("+28.00", ((TextView) top.findViewById(R.id.tv_income)).getText().toString());
    }

    @Test
    public void finishIsRefusedUnlessInService() throws Exception {
        // a waiting order offers start, not finish
        OrderDetailActivity waiting = openOrder("wo2001");
        click(waiting, R.id.tv_start_service);
        // A waiting order's button opens the upload dialog, not the finish confirmation.
        assertNotNull(shownView(R.id.gv_select_imgs));
        assertNull(shownView(R.id.tv_notice_text));
        // an order finished meanwhile on another screen is refused by the server, and credited once
        OrderDetailActivity first = openOrder("wo2003"), second = openOrder("wo2003");
        click(first, R.id.tv_start_service);
        inDialog(R.id.tv_sure).performClick();
        waitForToast("服务已完成");
        click(second, R.id.tv_start_service);
        inDialog(R.id.tv_sure).performClick();
        waitForToast("订单未在服务中，不能完成服务");
        assertFalse(second.isFinishing());
        // The balance rose once: 268.50 + 28.00 = 296.50.
        assertEquals("296.50", asWorker("/worker/mine/balance/total").getString("amount"));
    }
}
