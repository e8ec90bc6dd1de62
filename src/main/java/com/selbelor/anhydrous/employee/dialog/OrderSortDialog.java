/*
 * Pops a two-option sort menu at the top-right corner and reports the chosen option: 0 for the
 * length option, 1 for the price option. The constructor highlights the current choice passed in
 * as flag, painting it white on #345dac and the other option #333333 on white.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.framework.DialogCallback;

public class OrderSortDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_length_sort;
    private TextView tv_price_sort;

    public OrderSortDialog(Context context, int flag, DialogCallback callback) {
        super(context);
        this.callback = callback;
        // Only 0 and 1 change the styles; any other flag leaves both options exactly as the layout
        // inflated them.
        if (flag == 0) {
            tv_length_sort.setTextColor(Color.parseColor("#ffffff"));
            tv_length_sort.setBackgroundColor(Color.parseColor("#345dac"));
            tv_price_sort.setTextColor(Color.parseColor("#333333"));
            tv_price_sort.setBackgroundColor(Color.WHITE);
        } else if (flag == 1) {
            tv_length_sort.setTextColor(Color.parseColor("#333333"));
            tv_length_sort.setBackgroundColor(Color.WHITE);
            tv_price_sort.setTextColor(Color.parseColor("#ffffff"));
            tv_price_sort.setBackgroundColor(Color.parseColor("#345dac"));
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_collection, null);
        tv_length_sort = dialogView.findViewById(R.id.tv_length_sort);
        tv_price_sort = dialogView.findViewById(R.id.tv_price_sort);
        tv_length_sort.setOnClickListener(this);
        tv_price_sort.setOnClickListener(this);

        //出现的位置，右上角
        int gravity = Gravity.END | Gravity.TOP;

        return initWrapDialog3(dialogView, context, gravity, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(View v) {
        // The menu closes before the callback fires. The reported codes match the flag values the
        // constructor accepts, so a caller can pass the last result straight back in to highlight
        // it next time.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_length_sort:
                if (callback != null)
                    callback.onCallBack(0);
                break;

            case R.id.tv_price_sort:
                if (callback != null)
                    callback.onCallBack(1);
                break;
        }
    }
}
