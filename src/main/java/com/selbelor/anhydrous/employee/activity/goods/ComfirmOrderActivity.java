/*
 * Shows the order form for buying one product and takes the user through paying for it. The
 * product arrives as a GoodsItem in the "data" intent extra. initData uses the views found in
 * initViews, so those must be bound first; it then asks the server for the default shipping
 * address and the list of pay types. The quantity text in tv_count is the one source for calcPrice
 * and for the order request, and addId holds the chosen address. Submitting posts the order, then
 * asks for payment info for the returned order id and passes it to AliPayV2 for pay id "3" or
 * WXPayHttp for pay id "4".
 */
package com.selbelor.anhydrous.employee.activity.goods;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.SelectPayAdapter;
import com.selbelor.anhydrous.employee.alipay.AliPayV2;
import com.selbelor.anhydrous.employee.domain.Address;
import com.selbelor.anhydrous.employee.domain.Cate;
import com.selbelor.anhydrous.employee.domain.GoodsItem;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.JustGlide;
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

/**
 * 立即购买
 */

public class ComfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Two panels for the address: getDefaultAddress and onActivityResult show one of them and hide
     * the other, depending on whether an address is known.
     */
    private View lay_noAddress;
    private View lay_Address;
    private ListView lv_pay_style;
    private ImageView iv_goods_img, iv_less, iv_add;
    private TextView tv_goods_title, tv_desc, tv_price, tv_count, tv_trans_price, tv_name_phone, tv_address, tv_total_price, tv_pay_money;
    private GoodsItem goodsBean;
    private SelectPayAdapter selectPayAdapter;
    private EditText et_remark;
    /**
     * Id of the chosen shipping address; empty means none is chosen, and both the submit button
     * and commitDirectOrder then refuse to place the order.
     */
    private String addId = "";

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_confirm_order);
        setTitlePadding();
        setTitleText("填写订单");
    }

    /**
     * Both address panels get the same listener, so tapping either one opens the address picker.
     */
    @Override
    public void initViews() {
        lay_noAddress = findViewById(R.id.lay_noAddress);
        lay_noAddress.setOnClickListener(this);
        lay_Address = findViewById(R.id.lay_Address);
        lay_Address.setOnClickListener(this);
        tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        lv_pay_style = (ListView) findViewById(R.id.lv_pay_style);

        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_less = (ImageView) findViewById(R.id.iv_less);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_count = (TextView) findViewById(R.id.tv_count);

        iv_less.setOnClickListener(this);
        iv_add.setOnClickListener(this);

        tv_trans_price = (TextView) findViewById(R.id.tv_trans_price);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        findViewById(R.id.tv_addorder).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The address request goes out before the intent is read; its reply comes back later on
        // the callback and fills addId.
        getDefaultAddress();
        goodsBean = (GoodsItem) getIntent().getSerializableExtra("data");
        // With no "data" extra, the product views stay empty and no total is worked out, but the
        // pay types are still loaded.
        if (goodsBean != null) {
            JustGlide.justGlide(mActivity, goodsBean.img, iv_goods_img, R.mipmap.def_goods);
            tv_goods_title.setText(goodsBean.title);
            tv_desc.setText(goodsBean.desc);
            tv_price.setText(goodsBean.price);
            // The freight is shown with a yuan sign, formatted by MyUtils.get2Point, while the
            // unit price is shown exactly as received.
            tv_trans_price.setText("¥" + MyUtils.get2Point(goodsBean.transPrice));
            calcPrice();
        }
        getPayList();
    }

    /**
     * Loads the pay types and builds the SelectPayAdapter; until this succeeds, selectPayAdapter
     * stays null.
     */
    private void getPayList() {
        Request<String> request = NoHttp.createStringRequest(Api.payList, RequestMethod.GET);
        request.add("handlerName", "workPayTypeListHandler");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jos = new JSONObject(result);
                    if (jos.getInt("code") == 100) {
                        JSONArray data = jos.getJSONArray("data");
                        List<Cate> cateList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            Cate cate = new Cate();
                            cate.id = o.optString("payId");
                            cate.image = o.optString("payLogo");
                            // Relative logo paths are made absolute with the server base, so
                            // "/logo.png" becomes Api.IP + "/logo.png"; paths that start with
                            // "http" are left as they are.
                            if (!cate.image.startsWith("http"))
                                cate.image = Api.IP + cate.image;
                            cate.name = o.optString("payName");
                            // The first pay type starts checked, so a choice exists before the
                            // user touches the list.
                            if (i == 0) cate.checked = true;
                            cateList.add(cate);
                        }
                        selectPayAdapter = new SelectPayAdapter(mActivity, cateList);
                        lv_pay_style.setAdapter(selectPayAdapter);
                    } else {
                        // On a non-100 code the server message is shown and no adapter is set.
                        MyUtils.showToast(mActivity, jos.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, false);
    }

    @Override
    public void onClick(View view) {
        // The current quantity is parsed before the switch, for every clicked view.
        String count = tv_count.getText().toString();
        int countInt = Integer.parseInt(count);
        switch (view.getId()) {
            case R.id.iv_less:
                countInt--;
                // The minus button stops at one: a count of 1 becomes 0 and is set back to 1.
                if (countInt < 1) {
                    countInt = 1;
                }
                tv_count.setText("" + countInt);
                calcPrice();
                break;
            case R.id.iv_add:
                // The plus button has no upper limit; each tap adds one and updates the totals.
                countInt++;
                tv_count.setText("" + countInt);
                calcPrice();
                break;
            case R.id.lay_noAddress:
            case R.id.lay_Address:
                // Request code 29 is the one onActivityResult checks; "isget" and the current
                // addId are passed to the address list.
                startActivityForResult(new Intent(mActivity, MyAddressActivity.class)
                        .putExtra("isget", true).putExtra("addId", addId), 29);
                break;
            case R.id.tv_addorder:
                if (TextUtils.isEmpty(addId)) {
                    MyUtils.showToast(mActivity, "请先填写收货地址");
                    return;
                }
                commitDirectOrder();
                break;
        }
    }

    /**
     * Works out the amount due as unit price × quantity + freight, formats it with
     * MyUtils.get2Point, writes it to both total views and returns it; for example price "12.5",
     * quantity 3 and freight "5" give 37.5 + 5 = 42.5 before formatting.
     */
    private String calcPrice() {
        String count = tv_count.getText().toString();
        int countInt = Integer.parseInt(count);
        double price = Double.parseDouble(goodsBean.price);
        price = price * countInt;
        double trans_price = Double.parseDouble(goodsBean.transPrice);
        String total = MyUtils.get2Point(price + trans_price);
        tv_total_price.setText("" + total);
        tv_pay_money.setText("" + total);
        return total;
    }

    /**
     * Handles only results for request code 29 that carry data; a cancelled picker with no data
     * leaves the current address as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 29 && data != null) {
            // A "justone" flag sends the screen back to the server's default address rather than
            // reading one from the result.
            if (data.getBooleanExtra("justone", false)) {
                getDefaultAddress();
            } else {
                addId = data.getStringExtra("id");
                // An empty returned id clears the shown address, then asks again for the default,
                // which may set addId once more.
                if (TextUtils.isEmpty(addId)) {
                    lay_noAddress.setVisibility(View.VISIBLE);
                    lay_Address.setVisibility(View.GONE);
                    tv_name_phone.setText("");
                    tv_address.setText("");
                    getDefaultAddress();
                } else {
                    // A returned id is shown using the person, tel and address extras from the
                    // picker.
                    String name = data.getStringExtra("person");
                    String phone = data.getStringExtra("tel");
                    String address1 = data.getStringExtra("address");
                    lay_noAddress.setVisibility(View.GONE);
                    lay_Address.setVisibility(View.VISIBLE);
                    tv_name_phone.setText(name + "\t" + phone);
                    tv_address.setText(address1);
                }
            }
        }
    }

    /**
     * Asks for the default address; a reply whose parsed id is empty shows the no-address panel,
     * and any other reply sets addId and fills the name, phone and address views.
     */
    private void getDefaultAddress() {
        Request<String> request = NoHttp.createStringRequest(Api.my_default_address, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jos = new JSONObject(result);
                    if (jos.getInt("code") == 100) {
                        JSONObject data = jos.getJSONObject("data");
                        Address address = ParseProtocol.parseDefAddress(data);
                        if (TextUtils.isEmpty(address.id)) {
                            lay_noAddress.setVisibility(View.VISIBLE);
                            lay_Address.setVisibility(View.GONE);
                        } else {
                            lay_noAddress.setVisibility(View.GONE);
                            lay_Address.setVisibility(View.VISIBLE);
                            addId = address.id;
                            String name = address.person;
                            String phone = address.tel;
                            String address1 = address.address;
                            tv_name_phone.setText(name + "\t" + phone);
                            tv_address.setText(address1);
                        }
                    } else {
                        // A non-100 code only switches the panels and leaves addId as it was.
                        lay_noAddress.setVisibility(View.VISIBLE);
                        lay_Address.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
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
     * Pay type id stored by pay() when it sends its request, and read in that request's callback
     * to choose the payment client.
     */
    private String payWay;

    private void commitDirectOrder() {
        if (TextUtils.isEmpty(addId)) {
            MyUtils.showToast(mActivity, "请添加收货地址");
            return;
        }
        // The pay types may still be loading or may have failed to load; no pay id means no order.
        if (selectPayAdapter == null) {
            MyUtils.showToast(mActivity, "请选择支付方式");
            return;
        }
        // Posts the order with the address, product id, trimmed quantity, amount, selected pay id,
        // applyType "1" and the remark.
        Request<String> request = NoHttp.createStringRequest(Api.getOrderInfo, RequestMethod.POST);
        request.add("addressId", addId);
        request.add("productId", goodsBean.id);
        request.add("number", tv_count.getText().toString().trim());
        // The amount is worked out again from the current quantity, so the server gets the same
        // total as the screen.
        request.add("amount", calcPrice());
        request.add("payId", selectPayAdapter.getSelectId());
        request.add("applyType", "1");
        request.add("remark", et_remark.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jos = new JSONObject(result);
                    if (jos.getInt("code") == 100) {
                        JSONObject data = jos.getJSONObject("data");
                        String orderId = data.optString("orderId");

                        // Once the server returns an order id, an event with code 9 goes out on
                        // the default EventBus before payment starts.
                        EventBus.getDefault().post(new MessageEvent(9));
                        // The amount is saved under "paymoney" in SpUtils, and payment then begins
                        // for the new order.
                        SpUtils.putData(mActivity, "paymoney", calcPrice());
                        pay(orderId);
                    } else {
                        showMessage(jos.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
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
     * Asks for payment data for the order: the Authorization header carries getToken(), and
     * "params" is a JSON string holding payId, applyType "1" and targetId set to the order id,
     * which is also saved under "pOid".
     */
    private void pay(String orderId) {
        Request<String> request = NoHttp.createStringRequest(Api.getPayInfo, RequestMethod.POST);
        request.addHeader("Authorization", getToken());
        request.add("handlerName", "orderPayHandler");
        SpUtils.putData(mActivity, "pOid", orderId);
        JSONObject jo = new JSONObject();
        try {
            // payWay is set here, before the request is sent, so the callback below can read it.
            jo.put("payId", payWay = selectPayAdapter.getSelectId());
            jo.put("applyType", "1");
            jo.put("targetId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.add("params", jo.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jos = new JSONObject(result);
                    if (jos.getInt("code") == 100) {
                        // For pay id "3" the data string goes straight to AliPayV2; on success
                        // PaySuccessActivity opens with isSuccess 1, and either outcome shows a
                        // message and closes this screen.
                        if (payWay.equals("3")) {
                            String info = jos.optString("data");
                            AliPayV2 aliPayV2 = new AliPayV2(mActivity);
                            aliPayV2.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {
                                @Override
                                public void aliPayV2Success() {
                                    showMessage("订单支付成功！");
                                    startActivity(new Intent(mActivity, PaySuccessActivity.class).putExtra("isSuccess", 1));
                                    finish();
                                }

                                @Override
                                public void aliPayV2Failed() {
                                    showMessage("订单支付失败！");
                                    finish();
                                }
                            });
                            aliPayV2.payV2(info);
                        } else if (payWay.equals("4")) {
                            String info = jos.optString("data");
                            MyUtils.log(info);
                            JSONObject jsonObject = new JSONObject(info);

                            WXPayHttp.APP_ID = jsonObject.optString("appid");
                            WXPayHttp.PARTNER_ID = jsonObject.optString("partnerid");
                            Map<String, String> map = new HashMap<>();
                            map.put("prepayid", jsonObject.optString("prepayid"));
                            map.put("nonceStr", jsonObject.optString("noncestr"));
                            map.put("timeStamp", jsonObject.optString("timestamp"));
                            map.put("sign", jsonObject.optString("sign"));
                            WXPayHttp.getInstance().setBody("产品订单");
                            WXPayHttp.getInstance().WeixinPay(mActivity, map);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jos.optString("message"));
                    }
                } catch (Exception e) {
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

}
