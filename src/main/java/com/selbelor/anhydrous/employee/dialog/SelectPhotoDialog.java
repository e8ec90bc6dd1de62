/*
 * Shows a bottom sheet offering a photo from the camera or the album and reports the choice to the
 * callback: 0 for capture, 1 for album, nothing for cancel.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.framework.DialogCallback;

public class SelectPhotoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null; onClick checks it before each use.
     */
    private DialogCallback callback;

    public SelectPhotoDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;

    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_select_photo_way, null);
        dialogView.findViewById(R.id.tv_capture).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_album).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(dialogView, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(View v) {
        // The sheet is dismissed before any callback runs, and with a null callback every row just
        // closes the sheet.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_album:
                //从相册
                if (callback != null)
                    callback.onCallBack(1);
                break;
            case R.id.tv_capture:
                if (callback != null)
                    callback.onCallBack(0);
                break;
        }
    }
}
