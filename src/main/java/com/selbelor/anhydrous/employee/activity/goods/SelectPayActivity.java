/*
 * Lets the user pay for an order. It shows the amount from the "money" extra, loads the payment
 * methods into a list, and on the pay button posts the chosen method id and the "oid" order id to
 * Api.getPayInfo. For method id "3", the reply data goes to AliPayV2. For id "4", it fills
 * WXPayHttp's settings and starts its payment call. The order id is first saved under "pOid" with
 * SpUtils so PaySuccessActivity can open it later. A successful AliPayV2 payment opens
 * PaySuccessActivity, posts MessageEvent(1) on EventBus and closes this screen.
 */
package com.selbelor.anhydrous.employee.activity.goods;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.SelectPayAdapter;
import com.selbelor.anhydrous.employee.alipay.AliPayV2;
import com.selbelor.anhydrous.employee.domain.Cate;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.selbelor.anhydrous.employee.wxpay.WXPayHttp;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_pay_money;
    private ListView lv_pay_style;
    private String money;
    /**
     * Stays null until the method list loads with code 100; pay refuses to run while it is null.
     */
    private SelectPayAdapter selectPayAdapter;
    /**
     * The method id read when pay is pressed. It is kept in a field so the reply handler branches
     * on that same id.
     */
    private String payWay;
    private String oid;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_select_pay);
        setTitlePadding();
        setTitleText("去支付");
    }

    @Override
    public void initViews() {
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        lv_pay_style = (ListView) findViewById(R.id.lv_pay_style);
    }

    @Override
    public void initData() {
        money = getIntent().getStringExtra("money");
        oid = getIntent().getStringExtra("oid");
        // The amount is shown exactly as passed. A missing extra shows the text "null" after the
        // currency sign.
        tv_pay_money.setText("¥ " + money);
        getPayList();
    }

    private void getPayList() {
        Request<String> request = NoHttp.createStringRequest(Api.payList, RequestMethod.GET);
        request.add("handlerName", "workPayTypeListHandler");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        List<Cate> payList = new ArrayList<>();
                        // Each entry becomes a Cate. A logo path that does not start with "http"
                        // gets Api.IP in front, so "/img/a.png" becomes Api.IP + "/img/a.png".
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Cate pay = new Cate();
                            pay.id = obj.optString("payId");
                            pay.image = obj.optString("payLogo");
                            if (!pay.image.startsWith("http"))
                                pay.image = Api.IP + pay.image;
                            pay.name = obj.optString("payName");
                            // The first method is pre-checked so a choice exists without a tap. An
                            // empty data array gives an adapter with nothing checked.
                            if (i == 0)
                                pay.checked = true;
                            payList.add(pay);
                        }
                        // A new adapter is built and set on every successful load rather than
                        // updating the old one.
                        lv_pay_style.setAdapter(selectPayAdapter = new SelectPayAdapter(mActivity, payList));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                pay(oid);
                break;
        }
    }

    private void pay(final String orderId) {
        // The methods may still be loading or may have failed to load; no method means no payment.
        if (selectPayAdapter == null) {
            MyUtils.showToast(mActivity, "请选择支付方式");
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.getPayInfo, RequestMethod.POST);
        // The pay request sends the token from getToken as the Authorization header; the
        // method-list request sends none.
        request.addHeader("Authorization", getToken());
        request.add("handlerName", "orderPayHandler");
        // The order id is stored before the request is sent, so it is kept even if the request or
        // the payment fails.
        SpUtils.putData(mActivity, "pOid", orderId);
        JSONObject obj = new JSONObject();
        try {
            // payId, applyType and targetId travel as one JSON string in the single "params"
            // field.
            payWay = selectPayAdapter.getSelectId();
            obj.put("payId", payWay);
            obj.put("applyType", "1");
            obj.put("targetId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.add("params", obj.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        // A success code only leads to action for ids "3" and "4"; any other id
                        // gets no response.
                        if (payWay.equals("3")) {//阿里支付
                            String data = jsonObject.optString("data");
                            // The data string goes to AliPayV2 unchanged. Success and failure both
                            // end with this screen closing, but only success opens
                            // PaySuccessActivity.
                            AliPayV2 aliPayV2 = new AliPayV2(mActivity);
                            aliPayV2.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {

                                @Override
                                public void aliPayV2Success() {
                                    showMessage("订单支付成功！");
                                    startActivity(new Intent(mActivity, PaySuccessActivity.class).putExtra("isSuccess",1));
                                    EventBus.getDefault().post(new MessageEvent(1));
                                    finish();
                                }

                                @Override
                                public void aliPayV2Failed() {
                                    showMessage("订单支付失败！");
                                    finish();
                                }
                            });
                            aliPayV2.payV2(data);
                        } else if (payWay.equals("4")) {
                            String data = jsonObject.optString("data");
                            MyUtils.log(data);
                            // On this path the data string is itself JSON. appid and partnerid go
                            // into static fields on WXPayHttp, and the other values go into a map.
                            // Some keys are renamed on the way: noncestr becomes nonceStr and
                            // timestamp becomes timeStamp.
                            JSONObject obj = new JSONObject(data);
                            WXPayHttp.APP_ID = obj.optString("appid");
                            WXPayHttp.PARTNER_ID = obj.optString("partnerid");
                            Map<String, String> map = new HashMap<>();
                            map.put("prepayid", obj.optString("prepayid"));
                            map.put("nonceStr", obj.optString("noncestr"));
                            map.put("timeStamp", obj.optString("timestamp"));
                            map.put("sign", obj.optString("sign"));
                            // This path does not close the screen or open PaySuccessActivity
                            // itself.
                            WXPayHttp.getInstance().setBody("产品订单");
                            WXPayHttp.getInstance().WeixinPay(mActivity, map);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
