/*
 * Asks for confirmation before deleting an address, reusing the cancel-order layout with its text
 * replaced by a fixed delete question. Either button closes the dialog; only the confirm button
 * calls the callback, with which = 1, and cancel calls nothing.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.framework.DialogCallback;

public class Sure2DeleteAddressDialog extends BaseDialog implements View.OnClickListener {
    private DialogCallback callback;


    public Sure2DeleteAddressDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {

        View view = View.inflate(context, R.layout.dialog_cancel_order, null);
        ((TextView) view.findViewById(R.id.tv_notice_text)).setText("确定删除此地址信息？");
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);

        return  initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Dismissal runs for both buttons before the switch, so the dialog closes even when
        // callback is null.
        dismissDialog();
        switch (v.getId()){
            case R.id.tv_cancel:

                break;
            case R.id.tv_sure:
                // No extra arguments are sent, so the caller must already know which address is
                // meant.
                if (callback != null)
                    callback.onCallBack(1);
                break;
        }
    }
}
