/*
 * Shows one mall order fetched by the "id" intent extra and lets the user pay for it or confirm
 * receipt. initData requests the detail, stores the parsed result in orderDetail, and updateUI
 * then lays out the screen by the order's O_status string. While an unpaid order is under 15
 * minutes old, counterHanlder re-posts itself every second to show the time left; when that time
 * runs out it reloads the order. A MessageEvent of type 1 also reloads the order, and a successful
 * receipt confirmation closes the screen.
 */
package com.selbelor.anhydrous.employee.activity.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.goods.SelectPayActivity;
import com.selbelor.anhydrous.employee.adapter.OrderInfoAdapter;
import com.selbelor.anhydrous.employee.dialog.Sure2DeleteDialog;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.domain.OrderInfo;
import com.selbelor.anhydrous.employee.domain.OrderItem;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.JustGlide;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品订单的 详情页面
 */
public class GoodsOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_order_info;// 订单信息
    private View ll_buy_counter;
    private View ll_bottom_menu;

    private TextView tv_count_time;// 需要设置的倒计时分钟
    private TextView tv_pay_text;// 付款类型
    private TextView tv_total_price;// 需要设置的 商品总金额
    private TextView tv_name_phone;// 收货人名字和电话
    private TextView tv_address;// 收货地址
    private ImageView iv_goods_img;
    private TextView tv_goods_title;
    private TextView tv_desc;
    private TextView tv_goods_item_price;
    private TextView tv_buy_count_o; //x2 这样的数量
    private TextView tv_buy_count;
    private TextView tv_trans_price;
    private TextView tv_goods_total_price;

    private TextView tv_theme_bg_btn; // 支付按钮

    private OrderItem orderDetail;
    /**
     * Each tick recomputes the time left from the order's createTime rather than counting down a
     * stored value, so a delayed message still shows the correct figure. Pending tick messages are
     * removed first, so repeated calls to updateUI leave only one tick chain running.
     */
    private Handler counterHanlder = new Handler() {
        public void handleMessage(Message msg) {
            // isRun is cleared in onDestroy, so a tick that arrives after the screen is gone does
            // nothing and posts no further ticks.
            if (!isRun) {
                return;
            }
            counterHanlder.removeMessages(0);
            try {
                long createTime = MyUtils.getTodayDateTime(orderDetail.createTime, null);
                long now = MyUtils.getTodayDateTime(MyUtils.getTodayDateTime(), null);
                // The code treats this difference as seconds: 60 * 15 is the 15-minute payment
                // window, and the remainder is split into minutes by 60.
                long elapsed = now - createTime;
                if (elapsed >= 60 * 15) {
                    ll_buy_counter.setVisibility(View.GONE);
                    // Once the window has passed, the order is fetched again so the screen shows
                    // whatever state the server now reports, and no further tick is posted.
                    initData();// 这里就直接设置想要的效果就可以了
                } else {
                    // 更新 时间
                    int remaining = (int) (60 * 15 - elapsed);
                    int min = remaining / 60;
                    int sec = remaining % 60;
                    tv_count_time.setText("剩余时间：00:" + (min < 10 ? "0" + min : min + "") + ":" + (sec < 10 ? "0" + sec : sec + ""));
                    counterHanlder.sendEmptyMessageDelayed(0, 1000);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    };
    private String id;
    private boolean isRun = true;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_goods_order_detail);
        setTitlePadding();
        EventBus.getDefault().register(this);
    }

    /**
     * Registered in onCreateThisActivity. Event type 1 reloads the order from the server so the
     * page leaves its unpaid layout after a payment elsewhere.
     */
    @Subscribe
    public void onPay(MessageEvent evnet) {
        if (evnet.type == 1) {// 付款成功触发
            initData();
        }
    }

    @Override
    public void initViews() {
        ll_buy_counter = findViewById(R.id.ll_buy_counter);
        ll_bottom_menu = findViewById(R.id.ll_bottom_menu);
        tv_theme_bg_btn = (TextView) findViewById(R.id.tv_theme_bg_btn);
        tv_theme_bg_btn.setOnClickListener(this);
        tv_count_time = (TextView) findViewById(R.id.tv_count_time);
        tv_pay_text = (TextView) findViewById(R.id.tv_pay_text);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_goods_item_price = (TextView) findViewById(R.id.tv_goods_item_price);
        tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
        tv_buy_count_o = (TextView) findViewById(R.id.tv_buy_count_o);
        tv_trans_price = (TextView) findViewById(R.id.tv_trans_price);
        tv_goods_total_price = (TextView) findViewById(R.id.tv_goods_total_price);

        lv_order_info = (ListView) findViewById(R.id.lv_order_info);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_desc.setMaxLines(3);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The same button serves two states, and its label is set in updateUI. Unpaid orders
            // open the payment screen with the order id and amount. Orders awaiting receipt ask
            // for confirmation before calling acudOrder. In any other state a tap does nothing.
            case R.id.tv_theme_bg_btn:// 去支付
                if (orderDetail.O_status.equals("OS_UNPAID")) {
                    startActivity(new Intent(mActivity, SelectPayActivity.class)
                            .putExtra("oid", id)
                            .putExtra("money", orderDetail.amount)
                    );
                } else if (orderDetail.O_status.equals("OS_UNRECEIVE")) {// 确认收货
                    new Sure2DeleteDialog(mActivity, "是否确认收货？", new DialogCallback() {
                        @Override
                        public void onCallBack(int position, Object... obj) {
                            acudOrder();
                        }
                    }).showDialog();
                }
                break;
        }
    }

    /**
     * Both the countdown bar and the bottom menu are hidden first, so a reload after payment or
     * confirmation starts from a clean state. Only the branches below turn them back on.
     */
    private void updateUI() {
        ll_buy_counter.setVisibility(View.GONE);
        ll_bottom_menu.setVisibility(View.GONE);
        // Unpaid orders show the amount due and the pay button only while the 15-minute window is
        // still open. Once it has expired, only the amount and title are shown.
        if (orderDetail.O_status.equals("OS_UNPAID")) {// 未付款
            try {
                long createTime = MyUtils.getTodayDateTime(orderDetail.createTime, null);
                long now = MyUtils.getTodayDateTime(MyUtils.getTodayDateTime(), null);

                long elapsed = now - createTime;
                if (elapsed >= 60 * 15) {
                    ll_buy_counter.setVisibility(View.GONE);
                } else {
                    ll_buy_counter.setVisibility(View.VISIBLE);
                    ll_bottom_menu.setVisibility(View.VISIBLE);
                    tv_theme_bg_btn.setText("去支付");
                    // Starts the countdown at once instead of waiting one second, so the remaining
                    // time appears as soon as the data loads.
                    counterHanlder.sendEmptyMessage(0);

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tv_pay_text.setText("需付款");
            tv_total_price.setText("¥" + orderDetail.amount);
            setTitleText("待支付详情");
            findViewById(R.id.v_g_line).setVisibility(View.GONE);
        } else {// 已支付
            tv_pay_text.setText("实付款");
            tv_total_price.setText("¥" + orderDetail.payAmount);
            if (orderDetail.O_status.equals("OS_UNRECEIVE")) {// 待收货，要显示
                ll_bottom_menu.setVisibility(View.VISIBLE);
                tv_theme_bg_btn.setText("确认收货");
            } else {
                ll_bottom_menu.setVisibility(View.GONE);
            }
            ll_buy_counter.setVisibility(View.GONE);
            findViewById(R.id.v_g_line).setVisibility(View.VISIBLE);
        }
        tv_name_phone.setText(orderDetail.receiverName + "\t" + orderDetail.receiverPhone);
        tv_address.setText(orderDetail.addressInfo);

        JustGlide.justGlide(mActivity, orderDetail.cover, iv_goods_img, R.mipmap.def_goods);
        tv_goods_title.setText(orderDetail.productName);
        tv_desc.setText(orderDetail.brief);
        tv_goods_item_price.setText("¥" + MyUtils.get2Point(orderDetail.price));
        tv_buy_count_o.setText("x" + orderDetail.buyNumber);
        tv_buy_count.setVisibility(View.GONE);
        tv_trans_price.setText("¥" + MyUtils.get2Point(orderDetail.freight));
        tv_goods_total_price.setText("¥" + MyUtils.get2Point(orderDetail.amount));

        List<OrderInfo> orderInfoList = new ArrayList<>();
        orderInfoList.add(new OrderInfo("订单编号", orderDetail.orderNo));
        // Timestamps longer than 16 characters are cut to their first 16. Shorter strings are
        // shown as they are.
        orderInfoList.add(new OrderInfo("下单时间", orderDetail.createTime.length() > 16 ? orderDetail.createTime.substring(0, 16) : orderDetail.createTime));
        // showItem is a cumulative level. OS_UNSEND gives 1 and adds the pay time. OS_UNRECEIVE
        // gives 2 and also adds the send time and a carrier name/number row. OS_FINISH gives 3 and
        // also adds the receipt time. Unpaid, closed and unknown statuses stay at 0, so they list
        // only the order number and creation time.
        int showItem = 0;
        switch (orderDetail.O_status) {
            case "OS_UNSEND":// 待发货
                setTitleText("待发货详情");
                showItem = 1;
                break;
            case "OS_UNRECEIVE":// 待收货
                setTitleText("待收货详情");
                showItem = 2;
                break;
            case "OS_FINISH":// 完成
                setTitleText("已收货详情");
                showItem = 3;
                break;
        }
        // Closed orders get their own title here because the switch above does not handle
        // OS_CLOSE.
        if (orderDetail.O_status.equals("OS_CLOSE")) {
            setTitleText("已取消详情");
        }
        if (showItem >= 1) {// 待发货  支付时间
            orderInfoList.add(new OrderInfo("支付时间", orderDetail.payTime.length() > 16 ? orderDetail.payTime.substring(0, 16) : orderDetail.payTime));
            if (showItem >= 2) {// 待收货
                orderInfoList.add(new OrderInfo("发货时间", orderDetail.sendTime.length() > 16 ? orderDetail.sendTime.substring(0, 16) : orderDetail.sendTime));
                orderInfoList.add(new OrderInfo("", orderDetail.logisticsName + "\t" + orderDetail.logisticsNo));
            }
            if (showItem >= 3) {// 已收货
                orderInfoList.add(new OrderInfo("收货时间", orderDetail.confirmTime.length() > 16 ? orderDetail.confirmTime.substring(0, 16) : orderDetail.confirmTime));
            }

            // Added last for every paid status. Any payType other than "aliPay" is shown with the
            // second label.
            orderInfoList.add(new OrderInfo("支付方式", orderDetail.payType.equals("aliPay") ? "支付宝" : "微信"));
            MyUtils.log("orderDetail.payType:::" + orderDetail.payType);

        }
        lv_order_info.setAdapter(new OrderInfoAdapter(mActivity, orderInfoList));
    }

    @Override
    public void initData() {
        // The id is read again on every load. acudOrder and the pay button also rely on it, so
        // those only work after the first load.
        id = getIntent().getStringExtra("id");
        Request<String> postReq = NoHttp.createStringRequest(Api.myMallOrderDetail, RequestMethod.GET);
        postReq.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, postReq, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Only code 100 counts as success; any other code shows the server's message
                    // as a toast and leaves the previous screen content in place.
                    if (result.getInt("code") == 100) {
                        orderDetail = ParseProtocol.parseMallOrderDetail(result.getJSONObject("data"));
                        updateUI();
                    } else {

                        MyUtils.showToast(mActivity, result.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);

    }

    /**
     * Posts the receipt confirmation for the current order id. The server's message is shown
     * whatever the result, and only code 100 closes the screen.
     */
    private void acudOrder() {
        Request<String> postReq = NoHttp.createStringRequest(Api.orderConfirm, RequestMethod.POST);
        postReq.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, postReq, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    MyUtils.showToast(mActivity, result.getString("message"));
                    if (result.getInt("code") == 100) {
                        finish();// 直接退出就可以了
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown chain and unregisters from EventBus to match the registration in
        // onCreateThisActivity.
        isRun = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
