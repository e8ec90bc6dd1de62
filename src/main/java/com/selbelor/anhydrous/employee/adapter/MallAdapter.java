/*
 * Feeds goods into a RecyclerView through BaseQuickAdapter, with each item inflated from
 * recyclerview_item_goods_list and filled in convert. An item shows its image, title, description,
 * current and original price, and buyer count. Tapping an item opens GoodsDetailActivity with the
 * goods id and image URL as extras. setData swaps the whole list and redraws it.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.goods.GoodsDetailActivity;
import com.selbelor.anhydrous.employee.domain.GoodsItem;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.util.List;

public class MallAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {
    public MallAdapter(List<GoodsItem> data) {
        super(R.layout.recyclerview_item_goods_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoodsItem item) {
        Glide.with(mContext).load(item.img)
                .apply(new RequestOptions().placeholder(R.mipmap.def_goods).error(R.mipmap.def_goods))
                .into((ImageView) helper.getView(R.id.iv_goods_img));

        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_desc, item.desc);
        helper.setText(R.id.tv_price, MyUtils.get2Point(item.price));
        // The old price is padded with spaces and a ¥ sign, then struck through. setFlags replaces
        // any paint flags the TextView already had, so strike-through and anti-aliasing are set
        // together.
        helper.setText(R.id.tv_old_price, " ¥" + MyUtils.get2Point(item.oPrice) + " ");
        TextView tv = helper.getView(R.id.tv_old_price);
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        helper.setText(R.id.tv_buy_count, item.buyNum + "人付款");

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, GoodsDetailActivity.class)
                        .putExtra("id", item.id)
                        .putExtra("logo", item.img));
            }
        });
    }

    /**
     * Stores the caller's list reference itself rather than a copy, so later changes to that list
     * show up on the next redraw.
     */
    public void setData(List<GoodsItem> data) {
        this.mData = data;
        this.notifyDataSetChanged();
    }
}
