/*
 * Binds a list of InfoBean records into rows built on MyBaseAdapter. Each row shows the record's
 * title, creation time and amount, with the amount formatted by MyUtils.get2Point. When the list
 * is null or empty, the adapter still reports one row, and that row shows the ll_no_order
 * placeholder instead of data. getCount and initItemData must keep the same emptiness test, so
 * that the single fake position 0 never reaches datas.get.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.util.List;

public class InventOrderListAdapter extends MyBaseAdapter<InfoBean> {
    public InventOrderListAdapter(Context mContext, List<InfoBean> datas) {
        super(mContext, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new OrderViewHolder();
    }

    @Override
    public int getCount() {
        // One placeholder row is shown when there is no data
        if (datas == null || datas.size() == 0) {
            return 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {
        OrderViewHolder holder = (OrderViewHolder) viewHolder;
        holder.tv_content = convertView.findViewById(R.id.tv_content);
        holder.tv_time = convertView.findViewById(R.id.tv_time);
        holder.tv_amount = convertView.findViewById(R.id.tv_amount);
        holder.ll_no_order = convertView.findViewById(R.id.ll_no_order);
    }

    /**
     * With data present, the placeholder is hidden in so many words, so a row view reused from the
     * empty state does not keep showing it over real data.
     */
    @Override
    public void initItemData(BaseViewHolder viewHolder, int position) {
        OrderViewHolder holder = (OrderViewHolder) viewHolder;
        if (datas == null || datas.size() == 0) {
            holder.ll_no_order.setVisibility(View.VISIBLE);
        } else {
            holder.ll_no_order.setVisibility(View.GONE);
            InfoBean bean = datas.get(position);
            holder.tv_content.setText(bean.title);
            holder.tv_time.setText(bean.createTime);
            holder.tv_amount.setText(MyUtils.get2Point(bean.amount));
        }


    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_order_list, null);
    }

    /**
     * Holds the views of one row; ll_no_order is typed as a plain View because only its visibility
     * is ever changed.
     */
    private class OrderViewHolder extends BaseViewHolder {
        TextView tv_content;
        TextView tv_time;
        TextView tv_amount;
        View ll_no_order;
    }
}
