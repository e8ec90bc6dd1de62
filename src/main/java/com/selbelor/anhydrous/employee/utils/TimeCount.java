/*
 * A CountDownTimer that drives a resend button: each tick disables it and shows the whole seconds
 * left in grey, and the finish re-enables it as "重新获取" in blue.
 */
package com.selbelor.anhydrous.employee.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/** SMS-code resend countdown shown on the "get code" button. */
public class TimeCount extends CountDownTimer {
    private final TextView button;
    private final boolean flag;

    public TimeCount(Activity activity, long millisInFuture, long countDownInterval, TextView button, boolean flag) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.flag = flag;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates: 45,800 ms left shows "45秒后重发".
        button.setText(millisUntilFinished / 1000 + "秒后重发");
        button.setTextColor(Color.parseColor("#888888"));
    }

    @Override
    public void onFinish() {
        button.setText("重新获取");
        button.setEnabled(true);
        button.setTextColor(Color.parseColor("#1770ff"));
    }
}
