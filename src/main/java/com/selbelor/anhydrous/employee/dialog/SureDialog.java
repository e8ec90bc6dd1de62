/*
 * Single-button notice: the cancel button and its divider are hidden, leaving tv_sure as the only
 * button with a listener. Pressing it closes the dialog and calls the callback with which = 1.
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

public class SureDialog extends BaseDialog implements View.OnClickListener {


    private DialogCallback callback;
    private TextView tv_remove_tie;

    public SureDialog(Context context,String text, DialogCallback callback) {
        super(context);
        this.callback = callback;
        // tv_remove_tie must already be assigned by initDialog here, or setText throws; with no
        // field initializer, a value written during super(context) survives.
        tv_remove_tie.setText(text);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_sure_2_confirm, null);
        view.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.v_lin).setVisibility(View.GONE);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        tv_remove_tie = ((TextView) view.findViewById(R.id.tv_remove_tie));

        return initMatchDialog(view , context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback runs, and also when callback is null.
        dismissDialog();
        switch (v.getId()){
            case R.id.tv_cancel:

                break;
            case R.id.tv_sure:
                if (callback != null)
                    callback.onCallBack(1);
                break;
        }
    }
}
