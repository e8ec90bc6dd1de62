/*
 * Hosts the worker's bottom tabs in one content container and is where push notifications and the
 * device location are handled. Tab clicks go through showTab, which keeps the fragments array, the
 * current index and the tab colors in step inside one transaction. Notification data arrives
 * either as EventBus MessageEvents or as the "type"/"id" extras passed on at launch, and both
 * paths end in onEvent. locate() writes the freshest known coordinates into MyApplication's static
 * fields and resolves the city afterwards on a worker thread, so readers may see new coordinates
 * before the city changes.
 */
package com.selbelor.anhydrous.employee;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.activity.mine.MessageDetailActivity;
import com.selbelor.anhydrous.employee.activity.service.PanicOrderActivity;
import com.selbelor.anhydrous.employee.adapter.PublicOrderAdapter;
import com.selbelor.anhydrous.employee.application.MyApplication;
import com.selbelor.anhydrous.employee.dialog.NewOrderNoticeDialog;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.domain.PublicOrder;
import com.selbelor.anhydrous.employee.fragment.Fragment1;
import com.selbelor.anhydrous.employee.fragment.Fragment2;
import com.selbelor.anhydrous.employee.fragment.Fragment3;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Locale;

/**
 * 主页：底部三个标签（首页、抢单大厅、我的），各标签的 Fragment 只创建一次，切换时显示/隐藏，
 * 这样 Fragment2 在 EventBus 上只注册一次。处理推送事件 4/5/6，并取设备位置供抢单大厅使用。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult, where only the first grant result, the
     * fine-location entry, is checked.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * The running main screen, or null when it is not alive (JPushReceiver reads it).
     */
    public static MainActivity activity;

    /**
     * Indexed like fragments, so showTab(i) colors tabs[i] and shows fragments[i]; onClick finds
     * the index by comparing view identity.
     */
    private TextView[] tabs;
    private final Fragment[] fragments = new Fragment[3];
    /**
     * Index of the visible tab; it starts at -1 so the first showTab(0) is not skipped as a
     * repeat.
     */
    private int current = -1;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_main);
        // Set here and cleared in onDestroy only while it still points at this instance.
        activity = this;
        // Paired with unregister in onDestroy; onEvent is delivered on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        // initViews must run before initData, because showTab loops over this array to set the
        // colors.
        tabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_order), findViewById(R.id.tv_tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        // The first tab is shown before the permission check, so the screen fills in whatever
        // happens with location.
        showTab(0);
        // Only fine location is checked. If it is granted, the cached fix is read at once;
        // otherwise fine and coarse are both requested, and locate() runs later from
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        // 未运行时点开的推送由启动页转交过来
        String type = getIntent().getStringExtra("type");
        // workerRobbing is routed as event 4 (open the order) and workSystem as event 6 (open the
        // message). A null or unknown type does nothing, because the constant sits on the left of
        // equals.
        if ("workerRobbing".equals(type)) {
            onEvent(new MessageEvent(4, getIntent().getStringExtra("id")));
        } else if ("workSystem".equals(type)) {
            onEvent(new MessageEvent(6, getIntent().getStringExtra("id")));
        }
    }

    @Override
    public void onClick(View v) {
        // A view that is not one of the tab labels matches nothing and changes nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v)
                showTab(i);
        }
    }

    private void showTab(int index) {
        // Selecting the visible tab again starts no transaction.
        if (index == current)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // 重建后（如旋转屏幕）系统恢复的标签页按 tag 找回，不再重复添加
            if (fragments[i] == null)
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            // Every fragment except the target is hidden, including ones just recovered by tag.
            if (i != index && fragments[i] != null)
                transaction.hide(fragments[i]);
        }
        // A missing fragment is created and added under tag "tab" + index, the tag the lookup
        // above depends on after recreation. An existing fragment is only shown, so it keeps its
        // state.
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new Fragment1() : index == 1 ? new Fragment2() : new Fragment3();
            transaction.add(R.id.fl_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // commitAllowingStateLoss lets a switch made after the state was saved go through instead
        // of throwing, at the cost of that change possibly not being restored.
        transaction.commitAllowingStateLoss();
        current = index;
        // The selected tab takes the theme color and the others #999999. For example, showTab(1)
        // colors tabs[1] and greys tabs[0] and tabs[2].
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.themeColor) : Color.parseColor("#999999"));
        }
    }

    /**
     * Push events from JPushReceiver: 4 a new-order notice was opened, 5 one arrived, 6 a system
     * message was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Types other than 4, 5 and 6 are ignored here.
        switch (event.type) {
            case 4:
                startActivity(new Intent(mActivity, PanicOrderActivity.class).putExtra("id", event.id));
                break;
            case 5:
                // Event 5 fetches the order first and only then shows the notice. If the request
                // fails or the code is not 100, getOrder only toasts or logs, so no dialog
                // appears.
                PanicOrderActivity.getOrder(mActivity, event.id, (what, obj) -> {
                    final PublicOrder order = (PublicOrder) obj[0];
                    new NewOrderNoticeDialog(mActivity, (which, objs) -> {
                        // Only choice 1 sends the grab request; any other value sends nothing.
                        if (which == 1)
                            PublicOrderAdapter.rob(mActivity, order.id);
                    }, order).showDialog();
                });
                break;
            case 6:
                startActivity(new Intent(mActivity, MessageDetailActivity.class).putExtra("id", event.id));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request that is interrupted returns empty arrays, so the length check makes it a
        // no-op.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            locate();
    }

    /**
     * 取最近一次定位（各定位源中最新的），城市由 Geocoder 在子线程里解析。
     */
    private void locate() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location last = null;
        try {
            // Scans only enabled providers and keeps the fix with the largest getTime. For
            // example, a network fix with time 5000 wins over a gps fix with time 3000.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime()))
                    last = location;
            }
        } catch (SecurityException e) {
            MyUtils.log("no location permission: " + e);
        }
        // With no cached fix nothing is stored, so MyApplication keeps its earlier values (0.0 and
        // "" at startup).
        if (last == null)
            return;
        final double latitude = last.getLatitude();
        final double longitude = last.getLongitude();
        // The coordinates are written on the main thread before the city lookup starts.
        MyApplication.latitude = latitude;
        MyApplication.longitude = longitude;
        // Geocoder lookups block, so the lookup runs off the main thread and uses the final copies
        // of the coordinates.
        ThreadUtils.runInThread(() -> {
            try {
                List<Address> addresses = new Geocoder(getApplicationContext(), Locale.CHINA).getFromLocation(latitude, longitude, 1);
                // Only a non-null locality replaces city; an empty result or an exception leaves
                // the earlier value.
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null)
                    MyApplication.city = addresses.get(0).getLocality();
            } catch (Exception e) {
                MyUtils.log("geocoder: " + e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super, so no events reach this instance once it is destroyed.
        EventBus.getDefault().unregister(this);
        // The identity check stops an old instance being destroyed from wiping a newer
        // MainActivity that was already published.
        if (activity == this)
            activity = null;
    }
}
