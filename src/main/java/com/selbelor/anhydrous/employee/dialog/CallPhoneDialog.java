/*
 * Shows a centred confirm dialog. Its notice text is the caller's string, and its heading defaults
 * to "联系客服" but becomes "联系人电话" when flag is -1. The constructor writes into views that initDialog
 * binds, so it depends on those views being assigned by the time super(context) returns. Either
 * button dismisses the dialog, and only the confirm button reports code 1 to the callback.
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
 * 联系客服
 */
public class CallPhoneDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These fields carry no initializer, so view references assigned by initDialog during the
     * superclass constructor are not reset when this class's own field initialization runs
     * afterwards.
     */
    private DialogCallback callback;
    private TextView tv_cancel;
    private TextView tv_dialog_title;
    private TextView tv_notice_text;
    private String title;

    public CallPhoneDialog(Context context, String title, DialogCallback callback, int flag) {
        super(context);
        this.title = title;
        this.callback = callback;
        tv_notice_text.setText(title);
        if (flag == -1) {
            tv_dialog_title.setText("联系人电话");
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_call_phone, null);
        tv_dialog_title = dialogView.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText("联系客服");
        tv_notice_text = dialogView.findViewById(R.id.tv_notice_text);
        tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_sure).setOnClickListener(this);
        return initMatchDialog(dialogView, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(View v) {
        // Dismissal happens before the switch, which is why the cancel case needs no code of its
        // own.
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
