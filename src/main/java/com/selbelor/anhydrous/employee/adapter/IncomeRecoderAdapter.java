/*
 * Lists income and expense records, each row showing a signed amount, its title as the cause, and
 * its createTime. The sign and colour come from info.type. "1" shows "+" and the two-decimal
 * amount in orange, "4" shows the raw amount in green, and any other positive type shows the
 * unsigned two-decimal amount in orange. Zero or a negative type shows "-" in green.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.util.List;

public class IncomeRecoderAdapter extends MyBaseAdapter<InfoBean> {

    public IncomeRecoderAdapter(Context context, List<InfoBean> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new RecoderViewHOlder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        RecoderViewHOlder viewHolder = (RecoderViewHOlder) holder;
        viewHolder.tv_income = (TextView) view.findViewById(R.id.tv_income);
        viewHolder.tv_cause = (TextView) view.findViewById(R.id.tv_cause);
        viewHolder.tv_date_time = (TextView) view.findViewById(R.id.tv_date_time);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int i) {
        RecoderViewHOlder viewHolder = (RecoderViewHOlder) holder;
        InfoBean info = datas.get(i);
        // An empty or null type is written back into the item as "0", so it takes the "-" branch,
        // and later binds see "0". Any other type must be an integer string for the parse below.
        if (TextUtils.isEmpty(info.type)) {
            info.type = "0";
        }
        int type = Integer.parseInt(info.type);
        // "1" and "4" are matched before the numeric test because both are positive and would
        // otherwise take the unsigned branch.
        if (info.type.equals("1")) {
            viewHolder.tv_income.setText("+" + MyUtils.get2Point(info.amount));
            viewHolder.tv_income.setTextColor(Color.parseColor("#fe8849"));
        } else if (info.type.equals("4")) {
            // Unlike the other branches, the amount is shown as received, without get2Point
            // formatting.
            viewHolder.tv_income.setText(info.amount);
            viewHolder.tv_income.setTextColor(Color.parseColor("#339966"));
        } else if (type > 0) {
            viewHolder.tv_income.setText(MyUtils.get2Point(info.amount));
            viewHolder.tv_income.setTextColor(Color.parseColor("#fe8849"));

        } else {
            // Reached for type "0", including empty types defaulted above, and for negative types,
            // which all get a "-" prefix.
            viewHolder.tv_income.setText("-" + MyUtils.get2Point(info.amount));
            viewHolder.tv_income.setTextColor(Color.parseColor("#339966"));

        }

        viewHolder.tv_cause.setText(info.title);
        viewHolder.tv_date_time.setText(info.createTime);

    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_record, null);
    }

    class RecoderViewHOlder extends BaseViewHolder {
        TextView tv_income;//收入
        TextView tv_cause;//原因
        TextView tv_date_time;//时间
    }
}
