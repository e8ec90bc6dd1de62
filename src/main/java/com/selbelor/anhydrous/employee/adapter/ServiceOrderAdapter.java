/*
 * Binds the worker's own wash orders into list rows through MyBaseAdapter's holder pattern.
 * getItemView inflates a row, initItemView caches its text views in a ServiceOrderViewHolder, and
 * initItemData fills them for the order at a position. The status label and the timestamp shown
 * both come from orderStatus, and the type tag from orderType. Tapping a row starts
 * OrderDetailActivity with the order id.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.service.OrderDetailActivity;
import com.selbelor.anhydrous.employee.domain.OrderItem;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.util.List;

/**
 * 我的洗车订单列表，点一行进订单详情。
 */
public class ServiceOrderAdapter extends MyBaseAdapter<OrderItem> {

    /**
     * index is the host's tab and callback its event hook; rows need neither (the host ignores
     * every event), a tap opens the order's detail.
     */
    public ServiceOrderAdapter(Context context, List<OrderItem> list, int index, DialogCallback callback) {
        super(context, list);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ServiceOrderViewHolder();
    }

    @Override
    public View getItemView() {
        // Inflated with no parent, so the layout's root layout_* attributes are not applied.
        return View.inflate(ctx, R.layout.listitem_service_order, null);
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        // The cast depends on createViewHolder returning this holder type.
        ServiceOrderViewHolder viewHolder = (ServiceOrderViewHolder) holder;
        viewHolder.tv_order_type_tag = view.findViewById(R.id.tv_order_type_tag);
        viewHolder.tv_order_status = view.findViewById(R.id.tv_order_status);
        viewHolder.tv_service_project = view.findViewById(R.id.tv_service_project);
        viewHolder.tv_car_info = view.findViewById(R.id.tv_car_info);
        viewHolder.tv_address = view.findViewById(R.id.tv_address);
        viewHolder.tv_time = view.findViewById(R.id.tv_time);
        viewHolder.tv_price = view.findViewById(R.id.tv_price);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        ServiceOrderViewHolder viewHolder = (ServiceOrderViewHolder) holder;
        final OrderItem order = datas.get(position);
        // orderType "2" gets the orange on-site tag. Null or any other value gets the fixed-area
        // style, because the constant sits on the left of equals.
        if ("2".equals(order.orderType)) {
            viewHolder.tv_order_type_tag.setTextColor(Color.parseColor("#f38816"));
            viewHolder.tv_order_type_tag.setText("上门服务");
            viewHolder.tv_order_type_tag.setBackgroundResource(R.drawable.fde7d0_round);
        } else {
            viewHolder.tv_order_type_tag.setTextColor(ContextCompat.getColor(ctx, R.color.themeColor));
            viewHolder.tv_order_type_tag.setText("固定区域");
            viewHolder.tv_order_type_tag.setBackgroundResource(R.drawable.d1e2ff_round);
        }
        String status;
        String time;
        // The status picks which time is shown: OS_DOING shows startTime, OS_FINISH shows
        // finishTime, and OS_CLOSE and the default show washTime. For example, an OS_FINISH order
        // reads "已完成" followed by "完成时间：" and its finishTime.
        switch (order.orderStatus) {
            case "OS_DOING":
                status = "服务中";
                time = "开始时间：" + order.startTime;
                break;
            case "OS_FINISH":
                status = "已完成";
                time = "完成时间：" + order.finishTime;
                break;
            case "OS_CLOSE":
                status = "已关闭";
                time = "洗车时间：" + order.washTime;
                break;
            // Any status without its own case, including OS_SERVE, is shown as pending.
            default:
                status = "待服务";
                time = "洗车时间：" + order.washTime;
                break;
        }
        viewHolder.tv_order_status.setText(status);
        viewHolder.tv_time.setText(time);
        viewHolder.tv_service_project.setText("服务项目：" + order.comboName);
        viewHolder.tv_car_info.setText("车辆信息：" + order.carInfo);
        viewHolder.tv_address.setText(order.addressInfo);
        viewHolder.tv_price.setText("¥ " + MyUtils.get2Point(order.commission));
        // The listener is reset on every bind, so a recycled row always opens the order it
        // currently shows.
        viewHolder.convertView.setOnClickListener(v ->
                ctx.startActivity(new Intent(ctx, OrderDetailActivity.class).putExtra("id", order.id)));
    }

    /**
     * Keeps the row's text views so binding does not repeat findViewById; convertView comes from
     * BaseViewHolder.
     */
    class ServiceOrderViewHolder extends BaseViewHolder {
        TextView tv_order_type_tag;
        TextView tv_order_status;
        TextView tv_service_project;
        TextView tv_car_info;
        TextView tv_address;
        TextView tv_time;
        TextView tv_price;
    }
}
