/*
 * Offers a bottom sheet for picking a video source and reports the choice: 0 for the album row, 1
 * for the camera row. The cancel row only dismisses and reports nothing.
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
 * 选择视频来源：相册或拍摄
 */
public class SelectCreateVideoWAyDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_remove_tie;

    public SelectCreateVideoWAyDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;

    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_create_video_way, null);
        dialogView.findViewById(R.id.tv_select_from_album).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_select_from_camera).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(dialogView, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(View v) {
        // Every tap closes the sheet first. These codes are the reverse of SelectPhotoDialog,
        // where 1 means album and 0 means capture, so a single handler cannot serve both dialogs
        // unchanged.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_select_from_album:
                if (callback!=null)
                    callback.onCallBack(0);
                break;
            case R.id.tv_select_from_camera:
                if (callback!=null)
                    callback.onCallBack(1);
                break;
        }
    }
}
