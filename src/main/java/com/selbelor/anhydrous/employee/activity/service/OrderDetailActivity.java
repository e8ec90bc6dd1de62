/*
 * Loads one wash order from the server by the "id" intent extra, fills the detail views, the car
 * photo grid and the timeline list, and for orders not yet finished or closed draws a driving
 * route on an AMap map from a start point to the order's coordinates. For orderType "1" the start
 * point is the customer's tracked position fetched by userId; for any other type it is the device
 * position kept in MyApplication. Each route result posts a one-minute refresh on the app-wide
 * handler that searches again, so the route keeps refreshing until onDestroy sets isDes and
 * removes the pending runnable. The bottom button follows the order status: OS_SERVE opens
 * StartServiceDialog, whose photos and videos come back through onActivityResult before commit
 * posts them, and OS_DOING confirms and then posts finishService. Both requests close the screen
 * when the server answers with code 100.
 */
package com.selbelor.anhydrous.employee.activity.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.ImageShowAdapter;
import com.selbelor.anhydrous.employee.adapter.OrderInfoAdapter;
import com.selbelor.anhydrous.employee.application.MyApplication;
import com.selbelor.anhydrous.employee.dialog.CallPhoneDialog;
import com.selbelor.anhydrous.employee.dialog.SelectMapDialog;
import com.selbelor.anhydrous.employee.dialog.StartServiceDialog;
import com.selbelor.anhydrous.employee.dialog.Sure2DeleteDialog;
import com.selbelor.anhydrous.employee.domain.OrderInfo;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.overlay.DrivingRouteOverlay;
import com.selbelor.anhydrous.employee.utils.AMapUtil;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.FileSizeUtils;
import com.selbelor.anhydrous.employee.utils.FileUtil;
import com.selbelor.anhydrous.employee.utils.FileUtils;
import com.selbelor.anhydrous.employee.utils.GetPathFromUri;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.widget.LinearLayout_43;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  洗车订单详情
 */

public class OrderDetailActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener,
        AMap.OnMyLocationChangeListener, View.OnClickListener {

    /**
     * onActivityResult treats a RESULT_OK result with this request code as a picked video whose
     * file path is resolved from the returned Uri.
     */
    public static final int REQUEST_VIDEO_CODE = 0X4B;
    private MapView mMapView;
    private ScrollView sc_scroll;
    private LinearLayout_43 ll_map_container;
    /**
     * Overwritten in onCreate with the app-wide coordinates, then by every location change or
     * track response; searchRouteResult reads it as the route origin.
     */
    private LatLonPoint mStartPoint = new LatLonPoint(39.942295, 116.335891);//起点，116.335891,39.942295
    /**
     * Replaced with the order's coordinates when the detail request succeeds, which happens before
     * any route search is started.
     */
    private LatLonPoint mEndPoint = new LatLonPoint(39.995576, 116.481288);//终点，116.481288,39.995576
    private AMap aMap;
    private TextView tv_project_name;
    private TextView tv_order_type_tag;
    private TextView tv_wash_time;
    private TextView tv_time_text_name;
    private TextView tv_service_address;
    private TextView tv_contact;
    private TextView tv_car_info;
    private TextView tv_price;
    private TextView tv_plate;
    private RouteSearch routeSearch;
    /**
     * searchRouteResult only builds a query when the mode equals this value.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    private ListView lv_order_info;
    private Button tv_start_service;
    private String id;
    private StartServiceDialog startServiceDialog;
    /**
     * Set from the detail response and compared against OS_SERVE, OS_DOING, OS_FINISH and OS_CLOSE
     * to pick the labels, the button action and whether routing runs.
     */
    private String orderStatus;
    /**
     * "2" is labelled home service and routes from the device position, "1" routes from the
     * customer's tracked position, and any other value is labelled fixed area.
     */
    private String orderType;
    /**
     * Assigned inline while the contact text is built; the call icon does nothing while it is
     * empty.
     */
    private String phoneNumber;
    private GridView gv_show_imgs;
    private ImageShowAdapter imageShowAdapter;
    /**
     * Kept so that each new route result can remove the previous overlay before drawing its own.
     */
    private DrivingRouteOverlay drivingRouteOverlay;
    private DriveRouteResult mDriveRouteResult;
    /**
     * The same list instance is handed to ImageShowAdapter; each detail response clears it and
     * refills it with the album URLs.
     */
    private List<String> imgs = new ArrayList<>();
    /**
     * Sent to the track request; it stays empty until the detail response fills it from
     * carInfoObj.
     */
    private String userId = "";
    @Override
    public void onCreateThisActivity() {
        // Supplies the layout and the page title through the BaseActivity hooks.
        setContentView(R.layout.layout_order_detail);
        setTitlePadding();
        setTitleText("订单详情");
    }

    /**
     * Set true in onDestroy; the network and route callbacks and the refresh runnable check it
     * first, so late results neither touch the destroyed map nor schedule more work.
     */
    private boolean isDes;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The views are looked up right after super.onCreate returns, so the layout has to be in
        // place by then.
        sc_scroll = (ScrollView) findViewById(R.id.sc_scroll);
        ll_map_container = (LinearLayout_43) findViewById(R.id.ll_map_container);
        // Hands the page's scroll view to the map container widget.
        ll_map_container.sc_scroll = sc_scroll;
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_order_type_tag = (TextView) findViewById(R.id.tv_order_type_tag);
        tv_service_address = (TextView) findViewById(R.id.tv_service_address);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_car_info = (TextView) findViewById(R.id.tv_car_info);
        tv_wash_time = (TextView) findViewById(R.id.tv_wash_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_plate = (TextView) findViewById(R.id.tv_plate);
        tv_time_text_name = (TextView) findViewById(R.id.tv_time_text_name);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap is used; the other
        // lifecycle calls are forwarded at the end of the class.
        mMapView.onCreate(b);
        aMap = mMapView.getMap();
        // Hides the zoom buttons, compass and scale bar on the map.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(5);
        // Requests a location update every 10000 ms, so onMyLocationChange runs about every ten
        // seconds while the blue dot is enabled.
        myLocationStyle.interval(10000);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);
        myLocationStyle.showMyLocation(true);
        // Registered after location is enabled; each fix updates the app-wide coordinates and the
        // route origin.
        aMap.setOnMyLocationChangeListener(this);
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // Starts from the last coordinates stored app-wide and centers the camera on them before
        // any fix arrives.
        mStartPoint = new LatLonPoint(MyApplication.latitude, MyApplication.longitude);
        setCenter(MyApplication.latitude, MyApplication.longitude);
    }

    //搜索路线规划
    public void searchRoad() {
        // Always a driving query; the 2 is passed through as the drive strategy.
        searchRouteResult(ROUTE_TYPE_DRIVE, 2);
    }

    //将地图中心移到指定位置
    public void setCenter(double latitude, double longitude) {
        // CameraPosition takes target, zoom, tilt and bearing, so the camera moves instantly to
        // the point at zoom 14, flat and facing north.
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 14, 0, 0));
        aMap.moveCamera(cameraUpdate);
    }

    @Override
    public void initViews() {
        gv_show_imgs = (GridView) findViewById(R.id.gv_show_imgs);
        // The adapter shares the imgs list, so later refills only need setData and
        // notifyDataSetChanged.
        imageShowAdapter = new ImageShowAdapter(mActivity, imgs);
        gv_show_imgs.setAdapter(imageShowAdapter);
        lv_order_info = (ListView) findViewById(R.id.lv_order_info);
        tv_start_service = (Button) findViewById(R.id.tv_start_service);
        tv_start_service.setOnClickListener(this);
        // The order id is sent as washOrderId by the detail, start and finish requests.
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initData() {
        // The detail request is a GET keyed by washOrderId; code 100 in the JSON reply means
        // success here, as in every request of this class.
        Request<String> stringRequest = NoHttp.createStringRequest(Api.getSnatchOrderInfo,
                RequestMethod.GET);

        stringRequest.add("washOrderId", id);
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        orderStatus = data.optString("orderStatus");
                        orderType = data.optString("orderType");
                        // getJSONObject throws when comboObj is missing; the catch below then
                        // stops filling the page at that point, with no toast.
                        tv_project_name.setText(data.getJSONObject("comboObj").optString("comboName"));
                        // optDouble yields NaN when a coordinate is missing, and that value would
                        // be used as the route end point.
                        double latitude = data.optDouble("latitude");
                        double longitude = data.optDouble("longitude");
                        mEndPoint = new LatLonPoint(latitude, longitude);
                        // Only home service orders get the title-bar navigation button, and only
                        // while the order is neither finished nor closed.
                        if (orderType.equals("2")) {
                            tv_order_type_tag.setTextColor(Color.parseColor("#f38816"));
                            tv_order_type_tag.setText("上门服务");
                            tv_order_type_tag.setBackgroundResource(R.drawable.fde7d0_round);

                            if (!orderStatus.equals("OS_FINISH") && !orderStatus.equals("OS_CLOSE")) {
                                TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
                                tv_righttext.setText("导航");
                                tv_righttext.setVisibility(View.VISIBLE);
                                tv_righttext.setOnClickListener(new View.OnClickListener() {
                                    // The handler captures the order's address and coordinates, so
                                    // the map-choice dialog always opens with the values from this
                                    // response.
                                    @Override
                                    public void onClick(View view) {
                                        //选择地图
                                        SelectMapDialog mapDialog = new SelectMapDialog(mActivity,
                                                data.optString("address") + data.optString("addressInfo"),
                                                latitude, longitude);
                                        mapDialog.showDialog();
                                    }
                                });
                            }
                        } else {
                            tv_order_type_tag.setTextColor(ContextCompat.getColor(mActivity, R.color.themeColor));
                            tv_order_type_tag.setText("固定区域");
                            tv_order_type_tag.setBackgroundResource(R.drawable.d1e2ff_round);
                        }
                        // The displayed address is the base address followed directly by the
                        // address detail, with no separator.
                        tv_service_address.setText(data.optString("address") + data.optString("addressInfo"));
                        final JSONObject carInfoObj = data.getJSONObject("carInfoObj");
                        //车主信息
                        tv_contact.setText(carInfoObj.optString("owner") + "\t" + (phoneNumber = carInfoObj.optString("mobile")));
                        tv_car_info.setText(carInfoObj.optString("provinceShort") + carInfoObj.optString(
                                "plateNo") + "\t" + carInfoObj.optString("carType") + "\t" + carInfoObj.optString(
                                "color"));
                        // The call icon is wired only after the phone number is known.
                        findViewById(R.id.iv_call).setOnClickListener(OrderDetailActivity.this);
                        tv_plate.setText(carInfoObj.optString("provinceShort") + carInfoObj.optString("plateNo"));
                        tv_price.setText("¥ " + MyUtils.get2Point(data.optString("commission")));
                        // Cleared first so that a repeated response does not duplicate photos in
                        // the grid.
                        imgs.clear();
                        JSONArray jsonArray = carInfoObj.getJSONArray("albumList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            imgs.add(jsonObject1.optString("fileUrl"));
                        }
                        imageShowAdapter.setData(imgs);
                        imageShowAdapter.notifyDataSetChanged();
                        // userId must be set before the route branch below calls getUserLocation,
                        // which sends it.
                        userId = carInfoObj.optString("userId");

                        //展示订单时间轴信息
                        setOrderTimeInfo(data);

                        // Stops here if the screen has been destroyed while the request was in
                        // flight, so no route search starts.
                        if (isDes) return;

                        // Finished and closed orders get no route; fixed-area orders ask the
                        // server for the customer's position, while home service orders route from
                        // the device position.
                        if (!orderStatus.equals("OS_FINISH") && !orderStatus.equals("OS_CLOSE")) {
                            // 上门服务我的位置，养护服务（通过接口拉取）
                            if (orderType.equals("1")) {//固定区域。向你位置开始导航
                                getUserLocation();
                            } else {//上门服务。自身到目的地开始导航
                                mStartPoint = new LatLonPoint(MyApplication.latitude, MyApplication.longitude);
                                searchRoad();
                            }
                        }
                    } else {
                        // A non-100 code shows the server's message and leaves the page unfilled.
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP code and the exception text before showing a generic network
                // toast.
                MyUtils.log(
                        "失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 拉取用户位置信息，用于导航。
     */
    public void getUserLocation() {
        // Skips the track request entirely once the screen is destroyed.
        if (isDes) return;
        Request<String> request = NoHttp.createStringRequest(Api.trackGet, RequestMethod.GET);
        // The track lookup is keyed by the customer's userId taken from carInfoObj.
        request.add("userId", userId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 100) {
                        JSONObject data = jo.getJSONObject("data");
                        double longitude = data.optDouble("longitude");
                        double latitude = data.optDouble("latitude");
                        // The customer's tracked position becomes the route origin; the route end
                        // stays at the order's coordinates.
                        mStartPoint = new LatLonPoint(latitude, longitude);
                        if (isDes) return;
                        searchRoad();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed track request is ignored; because the refresh is posted only from
            // onDriveRouteSearched, no route is drawn and the one-minute cycle stops. A non-100
            // code has the same effect.
            @Override
            public void onFailed(int what, Response response) {
            }
        }, false);
    }

    /**
     * 展示订单时间轴信息
     */
    private void setOrderTimeInfo(JSONObject data) {
        // Builds a fresh timeline on each call; the first two rows are always the order number and
        // the order type.
        List<OrderInfo> datas = new ArrayList<>();
        orderStatus = data.optString("orderStatus");
        String orderNo = data.optString("orderNo");
        String orderType = data.optString("orderType");
        datas.add(new OrderInfo("订单编号", orderNo));
        datas.add(new OrderInfo("订单类型", orderType.equals("2") ? "上门服务" : "固定区域"));
        // Times are cut to their first 16 characters, so a 19-character timestamp loses its last
        // three characters while shorter strings pass through unchanged.
        if (orderStatus.equals("OS_SERVE")) {//待洗车
            String createTime = data.optString("createTime");
            datas.add(
                    new OrderInfo("下单时间", createTime.length() > 16 ? createTime.substring(0, 16) : createTime));
            tv_time_text_name.setText("预约洗车时间");
            // A waiting order shows the button as start service, which onClick turns into
            // StartServiceDialog.
            tv_start_service.setVisibility(View.VISIBLE);
            tv_start_service.setText("开始服务");
            String washTime = data.optString("washTime");
            if (washTime.length() > 16)
                tv_wash_time.setText(washTime.substring(0, 16));
            else
                tv_wash_time.setText(washTime);
        } else if (orderStatus.equals("OS_DOING")) {//服务中
            // While in service the large time field shows the service start time instead of the
            // booked wash time.
            String washTime = data.optString("startTime");
            tv_start_service.setVisibility(View.VISIBLE);
            tv_start_service.setText("完成服务");

            tv_time_text_name.setText("开始服务时间");
            if (washTime.length() > 16) {
                tv_wash_time.setText(washTime.substring(0, 16));
                datas.add(new OrderInfo("开始服务时间", washTime.substring(0, 16)));
            } else {
                tv_wash_time.setText(washTime);
                datas.add(new OrderInfo("开始服务时间", washTime));
            }

            // In service the call icon and car info block are shown and the two other info
            // sections are hidden.
            findViewById(R.id.iv_call).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_car_info).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_car_other_info).setVisibility(View.GONE);
            findViewById(R.id.ll_other_info_2).setVisibility(View.GONE);

        } else if (orderStatus.equals("OS_FINISH")) {//已完成
            String washTime = data.optString("washTime");
            String startTime = data.optString("startTime");
            String finishTime = data.optString("finishTime");
            datas.add(new OrderInfo("开始服务时间",
                    startTime.length() > 16 ? startTime.substring(0, 16) : startTime));
            datas.add(new OrderInfo("洗车完成时间",
                    finishTime.length() > 16 ? finishTime.substring(0, 16) : finishTime));

            // A finished order hides the button, the type tag and the map container, so no map
            // area remains on screen.
            tv_start_service.setVisibility(View.GONE);
            tv_time_text_name.setText("预约洗车时间");
            if (washTime.length() > 16)
                tv_wash_time.setText(washTime.substring(0, 16));
            else
                tv_wash_time.setText(washTime);

            tv_order_type_tag.setVisibility(View.GONE);
            findViewById(R.id.ll_map_container).setVisibility(View.GONE);
        } else if (orderStatus.equals("OS_CLOSE")) {  //已关闭
            String washTime = data.optString("washTime");
            // A closed order hides the same views as a finished one, but its timeline holds only
            // the number and type rows.
            tv_start_service.setVisibility(View.GONE);
            tv_time_text_name.setText("预约洗车时间");
            if (washTime.length() > 16)
                tv_wash_time.setText(washTime.substring(0, 16));
            else
                tv_wash_time.setText(washTime);

            tv_order_type_tag.setVisibility(View.GONE);
            findViewById(R.id.ll_map_container).setVisibility(View.GONE);

        }
        // A new adapter replaces any earlier one, so repeated calls never merge rows.
        OrderInfoAdapter adapter = new OrderInfoAdapter(mActivity, datas);
        lv_order_info.setAdapter(adapter);
    }

    /**
     * 开始路线搜索
     *
     * @param mode     2表示驾车
     * @param strategy 驾车路线查询策略
     */
    public void searchRouteResult(int mode, int strategy) {


        // With no origin the search is abandoned and the user is told location is still in
        // progress.
        if (mStartPoint == null) {
            MyUtils.showToast(mActivity, "定位中，稍后再试...");
            return;
        }
        // A missing end point raises a toast, but the query below is still built.
        if (mEndPoint == null) {
            MyUtils.showToast(mActivity, "终点未设置");
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        // Only the driving mode builds a query; any other mode returns without searching.
        if (mode == ROUTE_TYPE_DRIVE) {
            //计算路线
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, strategy, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // The search runs asynchronously and its result arrives in onDriveRouteSearched on the
            // listener set in onCreate.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * After the first result has zoomed to fit the route, later refreshes keep whatever camera the
     * user has set.
     */
    private boolean once = true;// 控制只缩放一次视野

    /**
     * The pending one-minute refresh on the app-wide handler; onDestroy removes it.
     */
    private Runnable routeRefresh;

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Results that arrive after onDestroy are dropped before they touch the map or post
        // another refresh.
        if (isDes) return;
        // 1000 is AMap's success code; any other code is shown to the user as a bare number.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mDriveRouteResult = result;
                    // Only the first returned path is drawn.
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }
                    // Removes the overlay of the previous refresh so routes do not stack up on the
                    // map.
                    if (drivingRouteOverlay != null)
                        drivingRouteOverlay.removeFromMap(); //清除其他线路规划图层
                    drivingRouteOverlay = new DrivingRouteOverlay(
                            mActivity, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况

                    // Start and end markers are added only for fixed-area orders, where the origin
                    // is the customer and not the device's own blue dot.
                    drivingRouteOverlay.addToMap(orderType.equals("1"));//是否添起始和结果点Marker
                    // Zooms the camera to fit the whole route on the first successful result only.
                    if (once) {
                        drivingRouteOverlay.zoomToSpan();
                        once = false;
                    }
                    int dis = (int) drivePath.getDistance();
                    int dur = (int) drivePath.getDuration();
                    String des = AMapUtil.getFriendlyTime(dur) + "(" + AMapUtil.getFriendlyLength(dis) + ")";
                    int taxiCost = (int) mDriveRouteResult.getTaxiCost();
                } else if (result != null && result.getPaths() == null) {
                    MyUtils.showToast(mActivity, "无搜索结果");
                }

            } else {
                MyUtils.showToast(mActivity, "无搜索结果");
            }
        } else {
            MyUtils.showToast(mActivity, String.valueOf(errorCode));
        }
        // Posted after every result, success or error, so each search schedules the next one 60000
        // ms later; the runnable reruns the same branch as initData and ends in another search.
        // Only the latest runnable is kept for onDestroy to remove.
        MyApplication.handler.postDelayed(routeRefresh = new Runnable() {
            @Override
            public void run() {
                // Checks isDes again because the runnable can fire after the screen has closed.
                if (isDes) return;
                // Reads the status and type from the last detail response; they are not refreshed
                // from the server during the cycle.
                if (!orderStatus.equals("OS_FINISH") && !orderStatus.equals("OS_CLOSE")) {
                    // 上门服务我的位置，养护服务（通过接口拉取）
                    if (orderType.equals("1")) {//固定区域。向你位置开始导航
                        getUserLocation();
                    } else {//上门服务。自身到目的地开始导航
                        mStartPoint = new LatLonPoint(MyApplication.latitude, MyApplication.longitude);
                        searchRoad();
                    }
                }
            }
        }, 60000);
    }

    /**
     * Required by the listener interface; this screen issues driving queries only.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onMyLocationChange(Location location) {

        // Each fix updates the app-wide coordinates that onCreate and the home service refresh
        // read; for fixed-area orders the track response overwrites the origin before each search.
        MyApplication.latitude = location.getLatitude();
        MyApplication.longitude = location.getLongitude();
        mStartPoint = new LatLonPoint(MyApplication.latitude, MyApplication.longitude);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; only the service button and the call icon register this listener.
        switch (view.getId()) {
            case R.id.tv_start_service: {//开始服务，完成服务
                // The decision uses the status from the last detail load, so the button acts on
                // what the page shows.
                if (orderStatus.equals("OS_SERVE")) {
                    // Created once and reused, because onActivityResult passes the picked media to
                    // this same instance.
                    if (startServiceDialog == null) {
                        startServiceDialog = new StartServiceDialog(mActivity, new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... params) {
                                // A type-1 callback carries the image string in params[0] and the
                                // video string in params[1], which are posted as they are.
                                if (type == 1) {
                                    String images = (String) params[0];
                                    String videos = (String) params[1];
                                    commit(images, videos);

                                }
                            }
                        });
                    }
                    startServiceDialog.showDialog();
                } else if (orderStatus.equals("OS_DOING")) {
                    // The confirmation posts finishService whatever callback type the dialog
                    // reports.
                    Sure2DeleteDialog deleteDialog = new Sure2DeleteDialog(mActivity, "确定完成服务？",
                            new DialogCallback() {
                                @Override
                                public void onCallBack(int type, Object... params) {
                                    finishService();
                                }
                            });
                    deleteDialog.showDialog();
                } else if (orderStatus.equals("OS_FINISH")) {
                    ///已完成

                } else if (orderStatus.equals("OS_CLOSE")) {
                    /// 已关闭
                }
                break;
            }
            case R.id.iv_call: {
                // Ignores the tap until the detail response has supplied a number.
                if (TextUtils.isEmpty(phoneNumber)) return;
                CallPhoneDialog callPhoneDialog =
                        new CallPhoneDialog(mActivity, phoneNumber, new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... params) {
                                // Calls the number captured when the order was loaded.
                                AtyUtils.callPhone(mActivity, phoneNumber);
                            }
                        }, -1);
                callPhoneDialog.showDialog();
                break;
            }
        }
    }

    /**
     * 订单完成
     */
    private void finishService() {
        // Posts the finish request by order id; the server message is toasted whatever the code,
        // and code 100 closes the screen.
        Request<String> request = NoHttp.createStringRequest(Api.finishService, RequestMethod.POST);
        request.add("washOrderId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log(
                        "失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    private void commit(String images, String videos) {
        // Posts the start request with the order id and the image and video strings from
        // StartServiceDialog; code 100 closes the screen.
        Request<String> request = NoHttp.createStringRequest(Api.startService, RequestMethod.POST);
        request.add("washOrderId", id);
        request.add("serviceImages", images);
        request.add("serviceVideos", videos);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log(
                        "失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Returns at once when there is no result Intent, so none of the branches below run,
        // including the camera video result.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // From the photo picker or preview, only the first selected photo is handed to the
            // dialog.
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    if (photos.size() > 0) {
                        String url = photos.get(0);
                        startServiceDialog.setImage(url);
                    }
                }
            }
        }

        //拍牌照
        if (resultCode == RESULT_OK && requestCode == 101) {
            String path = data.getStringExtra("CAMEAR_PATH");
            startServiceDialog.setImage(path);
        }

        if (requestCode == OrderDetailActivity.REQUEST_VIDEO_CODE && resultCode == RESULT_OK) {
            // The video Uri is resolved to a file path, its thumbnail is saved and its length read
            // in milliseconds before the checks run.
            String url = GetPathFromUri.getPath(mActivity, data.getData());

            Bitmap bitmap = AtyUtils.createVideoThumbnail(url);
            int duration = FileUtils.getLocalVideoDuration(url);
            MyUtils.log("视频长度：" + duration);
            String path = FileUtil.saveBitmap("JCamera", bitmap);
            Log.e("TAG", "path::" + path + "\nurl::" + url);
            // Integer division rounds down, so 59999 ms gives 59 and passes while 60000 ms gives
            // 60 and is rejected.
            if (duration / 1000 >= 60) {
                MyUtils.showToast(mActivity, "所选视频长度不能大于一分钟");
                return;
            }
            double size = FileSizeUtils.getFileOrFilesSize(url, 3);
            // Values above 20 are rejected; the toast states the limit as 20M.
            if (size > 20) {
                MyUtils.showToast(mActivity, "请选择小于20M的视频");
                return;
            }
            startServiceDialog.setVideoAndImage(url, path);
        }
        // Checked on the result code alone, so a video result from CameraActivity is accepted
        // under any request code.
        if (resultCode == CameraActivity.RESULT_VIDEO) {
            Log.e("CJT", "video");
            String videoUrl = data.getStringExtra("path");
            String url = data.getStringExtra("url");
            startServiceDialog.setVideoAndImage(url, videoUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // isDes is set and the pending refresh removed before the map is torn down, so no callback
        // reaches a destroyed map.
        isDes = true;
        MyApplication.handler.removeCallbacks(routeRefresh);
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the MapView resumes drawing with the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the MapView pauses together with the activity.
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Lets the MapView save its own state into the bundle that onCreate later passes back to
        // it.
        mMapView.onSaveInstanceState(b);
    }


}
