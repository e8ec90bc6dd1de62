/*
 * Turns server-provided prepay fields into a PayReq and sends it through the WeChat open SDK. A
 * single shared instance carries the extra data attached to the request, and the static ids must
 * hold the right values before WeixinPay runs.
 */
package com.selbelor.anhydrous.employee.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：用服务端给的参数拼 PayReq，交给微信开放 SDK。APP_ID、PARTNER_ID 在支付前由调用方设置。
 */
public class WXPayHttp {

    public static String APP_ID = "";
    public static String PARTNER_ID = "";

    /**
     * Lazily created singleton; the synchronized getter makes concurrent first calls share one
     * instance.
     */
    private static WXPayHttp instance;
    /**
     * Whatever was last set here travels as the request's extData.
     */
    private String body;

    public static synchronized WXPayHttp getInstance() {
        if (instance == null)
            instance = new WXPayHttp();
        return instance;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * map: prepayid, nonceStr, timeStamp, sign
     */
    public void WeixinPay(Context context, Map<String, String> map) {
        // A new API object is created and registered with APP_ID on every payment.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        // Keys must match exactly, including their mixed case; a missing key leaves that request
        // field null.
        req.prepayId = map.get("prepayid");
        req.nonceStr = map.get("nonceStr");
        req.timeStamp = map.get("timeStamp");
        req.sign = map.get("sign");
        // "Sign=WXPay" is the fixed package value the app-pay request uses.
        req.packageValue = "Sign=WXPay";
        req.extData = body;
        api.sendReq(req);
    }
}
