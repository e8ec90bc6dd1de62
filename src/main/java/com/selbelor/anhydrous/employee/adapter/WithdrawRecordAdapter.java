/*
 * Turns withdrawal records into list rows. The cash-out method code and the review status code are
 * each mapped to a label and joined into one line, and the amount is shown with a minus sign. The
 * type given at construction changes only the line's prefix, and rejected records (status "2") add
 * the reason and show the amount in grey instead of green.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.util.List;

/**
 * 提现记录（type 0 余额提现，1 佣金提现）：方式、金额、状态（被拒时带原因）、时间。
 */
public class WithdrawRecordAdapter extends MyBaseAdapter<InfoBean> {

    /**
     * Only 1 selects the commission prefix; any other value uses the plain one.
     */
    private int type;

    public WithdrawRecordAdapter(Context context, List<InfoBean> list, int type) {
        super(context, list);
        this.type = type;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new RecordViewHolder();
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_record, null);
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        viewHolder.tv_income = view.findViewById(R.id.tv_income);
        viewHolder.tv_cause = view.findViewById(R.id.tv_cause);
        viewHolder.tv_date_time = view.findViewById(R.id.tv_date_time);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        InfoBean info = datas.get(position);
        String way;
        // Only codes 1, 2 and 5 get a label; any other code leaves the method blank, as in
        // "提现到（审核中）".
        switch (info.cashoutType) {
            case "1":
                way = "支付宝";
                break;
            case "2":
                way = "微信";
                break;
            case "5":
                way = "余额";
                break;
            default:
                way = "";
                break;
        }
        String status;
        // Status "1" means paid out and "2" means rejected with the reason appended; anything else
        // reads as under review.
        switch (info.status) {
            case "1":
                status = "已到账";
                break;
            case "2":
                status = "已拒绝：" + info.reason;
                break;
            default:
                status = "审核中";
                break;
        }
        // For example, type 1 with cashoutType "2" and status "1" gives "佣金提现到微信（已到账）".
        viewHolder.tv_cause.setText((type == 1 ? "佣金提现到" : "提现到") + way + "（" + status + "）");
        // A minus sign is added in front of the formatted money whatever the status.
        viewHolder.tv_income.setText("-" + MyUtils.get2Point(info.money));
        // Only rejected records turn grey (#999999); paid and pending ones stay #339966.
        viewHolder.tv_income.setTextColor(Color.parseColor("2".equals(info.status) ? "#999999" : "#339966"));
        viewHolder.tv_date_time.setText(info.createTime);
    }

    class RecordViewHolder extends BaseViewHolder {
        TextView tv_income;
        TextView tv_cause;
        TextView tv_date_time;
    }
}
