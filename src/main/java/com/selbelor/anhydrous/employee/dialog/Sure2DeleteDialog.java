/*
 * Confirmation dialog whose prompt text is supplied by the caller, shown on the cancel-order
 * layout. Confirm closes the dialog and calls the callback with which = 1; cancel only closes it.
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

/**
 * Description: 二次点击确认
 */
public class Sure2DeleteDialog extends BaseDialog implements View.OnClickListener {


    private DialogCallback callback;
    private String title;
    private TextView tv_notice_text;
    private TextView tv_cancel;
    private View v_middle_line;

    public Sure2DeleteDialog(Context context, String title, DialogCallback callback) {
        super(context);
        this.title = title;
        this.callback = callback;
        // tv_notice_text must already be assigned by initDialog here, or setText throws; the field
        // has no initializer, so a value written during super(context) is not overwritten.
        tv_notice_text.setText(title);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_cancel_order, null);
        tv_notice_text = ((TextView) view.findViewById(R.id.tv_notice_text));
        tv_cancel = ((TextView) view.findViewById(R.id.tv_cancel));
        v_middle_line = view.findViewById(R.id.v_middle_line);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);

        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Closes first for both buttons, so the callback runs after the dialog is dismissed.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_cancel:

                break;
            case R.id.tv_sure:
                if (callback != null)
                    callback.onCallBack(1);
                break;
        }
    }
}
