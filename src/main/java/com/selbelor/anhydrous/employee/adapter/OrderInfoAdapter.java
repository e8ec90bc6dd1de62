/*
 * Renders order details as label/value rows, where OrderInfo.id holds the label text and
 * OrderInfo.name holds the value. Two labels get special handling by substring match. Rows whose
 * label contains 物流单号 leave the row's click listener as it is, while all other rows clear it. Rows
 * whose label contains 发货时间 hide the grey divider line and log the label.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.OrderInfo;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.util.List;

public class OrderInfoAdapter extends MyBaseAdapter<OrderInfo> {
    public OrderInfoAdapter(Context mContext, List<OrderInfo> datas) {
        super(mContext, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new OrderInfoViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {
        OrderInfoViewHolder holder = (OrderInfoViewHolder) viewHolder;
        holder.tv_name = convertView.findViewById(R.id.tv_name);
        holder.tv_value = convertView.findViewById(R.id.tv_value);
        holder.v_grey_line = convertView.findViewById(R.id.v_grey_line);
    }

    @Override
    public void initItemData(BaseViewHolder viewHolder, int position) {
        OrderInfoViewHolder holder = (OrderInfoViewHolder) viewHolder;
        OrderInfo orderInfo = datas.get(position);

        // Only rows that do not match get their listener cleared, so a listener set elsewhere on a
        // matching row's view is kept.
        if (orderInfo.id.equals("物流单号：") || orderInfo.id.contains("物流单号")) {
        } else {
            holder.convertView.setOnClickListener(null);
        }

        holder.tv_name.setText(orderInfo.id);
        holder.tv_value.setText(orderInfo.name);
        // Visibility is set in both branches, so a reused row view does not carry a hidden divider
        // over to another row.
        if (orderInfo.id.equals("发货时间") || orderInfo.id.contains("发货时间")) {
            MyUtils.log(orderInfo.id);
            holder.v_grey_line.setVisibility(View.GONE);
        } else {
            holder.v_grey_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_order_info, null);
    }

    class OrderInfoViewHolder extends BaseViewHolder {
        TextView tv_name;
        TextView tv_value;
        View v_grey_line;
    }
}
