/*
 * Presents an incoming order as a centred card and lets the worker either open its details or grab
 * it. The constructor fills the views bound by initDialog from the PublicOrder: tag style by order
 * type, then address, combo, car and commission. Whether the grab image is active depends on the
 * stored "work_status" preference, read once at construction. A tap dismisses the dialog and then
 * does one of three things: opens PanicOrderActivity with the order id, reports code 1 for a grab,
 * or does nothing more for the close icon.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.service.PanicOrderActivity;
import com.selbelor.anhydrous.employee.domain.PublicOrder;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;

public class NewOrderNoticeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_order_type_tag;
    private ImageView iv_panic_get;
    private TextView tv_address;
    private TextView tv_service_project;
    private TextView tv_car_info;
    private TextView tv_price;
    private PublicOrder order;

    public NewOrderNoticeDialog(Context context, DialogCallback callback, PublicOrder order) {
        super(context);
        this.callback = callback;
        this.order = order;

        // order and its orderType must be non-null because equals is called on them. "2" selects
        // the orange 上门服务 tag, and any other value, including an empty string, falls to the
        // theme-coloured 固定区域 tag.
        if (order.orderType.equals("2")) {
            tv_order_type_tag.setTextColor(Color.parseColor("#f38816"));
            tv_order_type_tag.setText("上门服务");
            tv_order_type_tag.setBackgroundResource(R.drawable.fde7d0_round);
        } else {
            tv_order_type_tag.setTextColor(ContextCompat.getColor(context, R.color.themeColor));
            tv_order_type_tag.setText("固定区域");
            tv_order_type_tag.setBackgroundResource(R.drawable.d1e2ff_round);
        }

        tv_address.setText(order.address);
        // comboName and carInfo are concatenated into HTML markup, so only the value part is
        // rendered in #333333 while the label keeps the layout's colour.
        tv_service_project.setText(Html.fromHtml("服务项目：<font color='#333333'>" + order.comboName + "</font>"));
        tv_car_info.setText(Html.fromHtml("车辆信息：<font color='#333333'>" + order.carInfo + "</font>"));
        tv_price.setText(MyUtils.get2Point(order.commission));

        // Only a stored work_status of "1" wires the grab click. Otherwise the listener is cleared
        // and the grey image is shown, so no code 1 can be reported. The preference is read once
        // here, so a change while the dialog is open is not reflected.
        if (SpUtils.getString(context, "work_status", "").equals("1")) {
            iv_panic_get.setImageResource(R.mipmap.blue_qiang);
            iv_panic_get.setOnClickListener(this);
        } else {
            iv_panic_get.setImageResource(R.mipmap.grey_qiang);
            iv_panic_get.setOnClickListener(null);
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_panic_order, null);
        tv_order_type_tag = dialogView.findViewById(R.id.tv_order_type_tag);
        tv_address = dialogView.findViewById(R.id.tv_address);
        tv_service_project = dialogView.findViewById(R.id.tv_service_project);
        tv_car_info = dialogView.findViewById(R.id.tv_car_info);
        tv_price = dialogView.findViewById(R.id.tv_price);
        dialogView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_detail).setOnClickListener(this);
        iv_panic_get = dialogView.findViewById(R.id.iv_panic_get);
        return initMatchDialog(dialogView, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(View v) {
        dismissDialog();
        switch (v.getId()) {
            case R.id.ll_detail:
                context.startActivity(new Intent(context, PanicOrderActivity.class).putExtra("id", order.id));
                break;

            case R.id.iv_cancel:
                break;

            case R.id.iv_panic_get:
                if (callback != null)
                    callback.onCallBack(1);
                break;
        }
    }
}
