/*
 * Ranks workers in a RecyclerView. Each InfoBean gets an avatar, a name, a 1-based rank and a
 * five-star rating. The type given to the constructor decides whether the extra column shows the
 * order count or the service income. Rank comes only from the item's layout position, so the list
 * must arrive already sorted.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.utils.JustGlide;

import java.util.List;

public class RangeAdapter extends BaseQuickAdapter<InfoBean, BaseViewHolder> {
    /**
     * 0 shows orderCount followed by 单; any other value shows serviceIncome as it is.
     */
    private int type;
    public RangeAdapter(List<InfoBean> data, int type) {
        super(R.layout.recyclerview_item_range, data);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoBean item) {

        JustGlide.justGlide(mContext, item.avatar, (ImageView) helper.getView(R.id.iv_avatar), R.mipmap.def_worker);
        ImageView iv_range = helper.getView(R.id.iv_range);

        // The top three get a medal image instead of a number
        iv_range.setVisibility(helper.getLayoutPosition() < 3 ? View.VISIBLE : View.GONE);

        switch (helper.getLayoutPosition()) {
            case 0:
                iv_range.setImageResource(R.mipmap.range_1);
                break;

            case 1:
                iv_range.setImageResource(R.mipmap.range_2);
                break;

            case 2:
                iv_range.setImageResource(R.mipmap.range_3);
                break;

            default:
                break;
        }

        helper.setText(R.id.tv_title, item.nickName);
        helper.setText(R.id.tv_range, "" + (helper.getLayoutPosition() + 1));
        // Medal and number exclude each other. Positions 0 to 2 show range_1 to range_3 and hide
        // the number, while position 3 onward shows position+1; for example, position 3 shows 4.
        helper.setVisible(R.id.tv_range, helper.getLayoutPosition() >= 3);
        if (type == 0) {
            helper.setText(R.id.tv_other_des, item.orderCount + "单");
        } else {
            helper.setText(R.id.tv_other_des, item.serviceIncome);

        }

        // Star n is full when starLevel is greater than n-1, so 3.5 fills stars 1 to 4 and 0 fills
        // none. A null or non-numeric starLevel makes Float.parseFloat throw.
        float star = Float.parseFloat(item.starLevel);

        helper.setImageResource(R.id.iv_star1, star > 0 ? R.mipmap.star_full : R.mipmap.star_empty);
        helper.setImageResource(R.id.iv_star2, star > 1 ? R.mipmap.star_full : R.mipmap.star_empty);
        helper.setImageResource(R.id.iv_star3, star > 2 ? R.mipmap.star_full : R.mipmap.star_empty);
        helper.setImageResource(R.id.iv_star4, star > 3 ? R.mipmap.star_full : R.mipmap.star_empty);
        helper.setImageResource(R.id.iv_star5, star > 4 ? R.mipmap.star_full : R.mipmap.star_empty);
    }

    public void setData(List<InfoBean> data) {
        this.mData = data;
        this.notifyDataSetChanged();
    }
}
