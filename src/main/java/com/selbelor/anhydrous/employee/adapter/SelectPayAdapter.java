/*
 * Lists payment methods as a single-choice list, where each Cate shows its icon through Glide, its
 * name, and a selected or unselected mark driven by its checked flag. Tapping a row rewrites
 * checked on every item in datas and redraws, and getSelectId reads the result back by scanning
 * for the first checked item. The selection lives in the Cate objects themselves, so the caller's
 * list reflects the choice.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.Cate;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;

import java.util.List;

public class SelectPayAdapter extends MyBaseAdapter<Cate> {
    public SelectPayAdapter(Context mContext, List<Cate> datas) {
        super(mContext, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new PayViewHolder();
    }

    /**
     * Returns the id of the first checked Cate, or the empty string when none is checked, for
     * example before any tap if no item starts out checked.
     */
    public String getSelectId() {

        String checkId = "";

        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).checked) {
                checkId = datas.get(i).id;
                break;
            }
        }

        return checkId;
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {
        PayViewHolder holder = (PayViewHolder) viewHolder;
        holder.iv_pay_icon = convertView.findViewById(R.id.iv_pay_icon);
        holder.iv_zhifubao = convertView.findViewById(R.id.iv_zhifubao);
        holder.tv_pay_name = convertView.findViewById(R.id.tv_pay_name);
    }

    @Override
    public void initItemData(BaseViewHolder viewHolder, final int position) {
        PayViewHolder holder = (PayViewHolder) viewHolder;

        Cate cate = datas.get(position);
        Glide.with(ctx).load(cate.image).into(holder.iv_pay_icon);
        holder.tv_pay_name.setText(cate.name);

        if (cate.checked) {
            holder.iv_zhifubao.setImageResource(R.mipmap.select);
        } else {
            holder.iv_zhifubao.setImageResource(R.mipmap.noselect);
        }

        // Single choice: clear all, then check the tapped item
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < datas.size(); i++) {
                     datas.get(i).checked = false;
                }

                // position is final and captured, so the listener marks the row it was bound for.
                // The flags change before notifyDataSetChanged, so the redraw shows the new marks.
                datas.get(position).checked = true;

                notifyDataSetChanged();
            }
        });

    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_pay, null);
    }

    private class PayViewHolder extends BaseViewHolder {
        ImageView iv_pay_icon;
        TextView tv_pay_name;
        ImageView iv_zhifubao;
    }
}
