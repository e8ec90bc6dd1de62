/*
 * Shows one grab-hall order, fetched by id through the static getOrder, which MainActivity also
 * calls for its new-order notice. The grab button is live only while the stored work_status is
 * "1", and grabbing is handed to PublicOrderAdapter.rob. The screen stays subscribed to EventBus
 * from creation until onDestroy and finishes on the grab-success event.
 */
package com.selbelor.anhydrous.employee.activity.service;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.PublicOrderAdapter;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.domain.PublicOrder;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抢单详情：按 id（washOrderId）加载抢单大厅的订单，接单中可抢单，抢到后关闭。
 */
public class PanicOrderActivity extends BaseActivity {

    /**
     * Order id from the "id" extra, sent to the server as washOrderId; null if the extra is
     * missing.
     */
    private String id;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_panic_order);
        setTitlePadding();
        setTitleText("订单详情");
        // Registered until onDestroy, so the success event is received even while another screen
        // is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initData() {
        // The callback fires only on code 100, so after any failure the layout keeps its default
        // contents.
        getOrder(mActivity, id, new DialogCallback() {
            @Override
            public void onCallBack(int what, Object... obj) {
                showOrder((PublicOrder) obj[0]);
            }
        });
    }

    private void showOrder(final PublicOrder order) {
        TextView tv_tag = findViewById(R.id.tv_order_type_tag);
        // Only orderType "2" gets the orange on-site tag; every other value shows the fixed-area
        // style.
        if (order.orderType.equals("2")) {
            tv_tag.setTextColor(Color.parseColor("#f38816"));
            tv_tag.setText("上门服务");
            tv_tag.setBackgroundResource(R.drawable.fde7d0_round);
        } else {
            tv_tag.setTextColor(ContextCompat.getColor(mActivity, R.color.themeColor));
            tv_tag.setText("固定区域");
            tv_tag.setBackgroundResource(R.drawable.d1e2ff_round);
        }
        ((TextView) findViewById(R.id.tv_address)).setText(order.address);
        ((TextView) findViewById(R.id.tv_service_project)).setText(Html.fromHtml("服务项目：<font color='#333333'>" + order.comboName + "</font>"));
        ((TextView) findViewById(R.id.tv_car_info)).setText(Html.fromHtml("车辆信息：<font color='#333333'>" + order.carInfo + "</font>"));
        ((TextView) findViewById(R.id.tv_price)).setText(MyUtils.get2Point(order.commission));
        // The button state is set once, when the order loads; a later change to work_status does
        // not refresh it.
        ImageView iv = findViewById(R.id.iv_panic_get);
        // 接单中才能抢单
        if (SpUtils.getString(mActivity, "work_status", "").equals("1")) {
            iv.setImageResource(R.mipmap.blue_qiang);
            // rob receives only the order id; closing waits for the success event instead of
            // happening here.
            iv.setOnClickListener(v -> PublicOrderAdapter.rob(mActivity, order.id));
        } else {
            iv.setImageResource(R.mipmap.grey_qiang);
            // Clearing the listener leaves the grey button inert.
            iv.setOnClickListener(null);
        }
    }

    /**
     * 抢单成功（MessageEvent 9）后关闭
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Any type-9 event closes the screen without comparing order ids; other types are ignored.
        if (event.type == 9)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads one grab-hall order (Api.getSnatchOrderInfo) and hands it, read as a list row, to
     * callback.onCallBack(1, order). Other codes toast the server's message.
     */
    public static void getOrder(final Context context, String id, final DialogCallback callback) {
        // A GET with the single washOrderId parameter.
        Request<String> request = NoHttp.createStringRequest(Api.getSnatchOrderInfo, RequestMethod.GET);
        request.add("washOrderId", id);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 100 means success. Any other code toasts the server's message, and
                    // optString gives "" when the message is absent.
                    if (jsonObject.getInt("code") == 100) {
                        // The detail object is wrapped in a one-element array so the list parser
                        // can be reused. For example, {"code":100,"data":{...}} becomes [{...}],
                        // and iterator().next() takes the single parsed row.
                        JSONArray one = new JSONArray().put(jsonObject.getJSONObject("data"));
                        callback.onCallBack(1, ParseProtocol.parseSnatchOrderList(one).iterator().next());
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    // A missing data field, a malformed body or an exception thrown inside the
                    // callback ends here with only a stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On a transport failure it logs the HTTP code and the exception, shows a generic
                // network toast and never calls the callback.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
