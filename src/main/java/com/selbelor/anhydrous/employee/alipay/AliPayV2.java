/*
 * Wraps one Alipay SDK payment. payV2 runs the blocking PayTask on a new thread, reduces the
 * result map to success or failure by its resultStatus, and reports back on the activity's UI
 * thread.
 */
package com.selbelor.anhydrous.employee.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：把服务端给的订单串交给支付宝 SDK（在子线程），结果回到主线程。
 */
public class AliPayV2 {

    /** 支付宝 resultStatus：9000 表示支付成功 */
    private static final String PAY_SUCCESS = "9000";

    private final Activity activity;
    /**
     * Read on the UI thread when the result arrives, so a listener set after payV2 but before
     * completion still gets the result; null drops it.
     */
    private OnAliPayV2ResultListener listener;

    public AliPayV2(Activity activity) {
        this.activity = activity;
    }

    public void setOnAliPayV2ResultListener(OnAliPayV2ResultListener listener) {
        this.listener = listener;
    }

    public void payV2(final String orderInfo) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // Any other resultStatus, or a missing one, counts as failure.
            final boolean paid = PAY_SUCCESS.equals(result.get("resultStatus"));
            activity.runOnUiThread(() -> {
                if (listener == null)
                    return;
                if (paid)
                    listener.aliPayV2Success();
                else
                    listener.aliPayV2Failed();
            });
        }).start();
    }

    public interface OnAliPayV2ResultListener {
        void aliPayV2Success();

        void aliPayV2Failed();
    }
}
