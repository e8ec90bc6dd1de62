/*
 * Builds a privacy-consent dialog whose body text names the app three times and embeds two
 * tappable document titles. Each title opens RegistProtocolActivity with a different flag extra, 2
 * and 1. The cancel and confirm buttons dismiss the dialog and report 0 or 1 to the callback.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.framework.DialogCallback;

public class ProtocolDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private String appName;

    public ProtocolDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(final Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_protocol, null);

        appName = context.getResources().getString(R.string.app_name);

        TextView tv_content = dialogView.findViewById(R.id.tv_content);
        //去除点击时的背景色
        tv_content.setHighlightColor(Color.TRANSPARENT);
        //响应事件，必须添加
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        //设置部分文字点击事件
        String str1 = "　　欢迎使用" + appName + "！"+appName+"非常重视您的隐私和个人信息保护，在您使用"+appName+"前，请认真阅读";
        String str2 = "，您同意并接受全部条款后方可开始使用"+appName+"。";
        // The span offsets below are hard-coded to this string's layout: six characters for the
        // first bracketed title, one separator character, then six for the second. That is
        // thirteen UTF-16 units in all, since each character here is a single unit.
        String str3 = "《用户协议》及《隐私政策》";
        SpannableString spanableInfo = new SpannableString(str1 + str3 + str2);
        // start is where str3 begins inside str1 + str3 + str2. With str1 of length L, the first
        // title covers [L, L+6), the separator at L+6 is skipped, and the second title covers
        // [L+7, L+13). Editing str1 or str2 needs no change here, but editing str3 needs new
        // offsets.
        int start = str1.length();
        // Overriding updateDrawState keeps the default link drawing but turns the underline off;
        // the text colour comes from the separate ForegroundColorSpan over the same range.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                //打开用户协议
                context.startActivity(new Intent(context, RegistProtocolActivity.class).putExtra("flag", 2));
            }
        }, start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置部分文字颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#1770ff"));
        // Colour and clickability are separate spans, so both must cover identical ranges or the
        // blue text and the tap target drift apart.
        spanableInfo.setSpan(foregroundColorSpan, start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                //打开隐私政策
                context.startActivity(new Intent(context, RegistProtocolActivity.class).putExtra("flag", 1));
            }
        }, start + 7, start + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#1770ff"));
        spanableInfo.setSpan(foregroundColorSpan2, start + 7, start + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_content.setText(spanableInfo);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_sure).setOnClickListener(this);

        return initMatchDialog(dialogView, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    @Override
    public void onClick(View v) {
        // Both buttons dismiss first and then call back. Unlike CallPhoneDialog, cancel reports 0
        // rather than nothing.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (callback != null)
                    callback.onCallBack(0);
                break;

            case R.id.tv_sure:
                if (callback != null)
                    callback.onCallBack(1);
                break;
        }
    }
}
