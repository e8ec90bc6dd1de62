/*
 * Shows a centered, full-width progress dialog that neither the back key nor an outside tap can
 * close. UpdateManager creates one for each download, feeds it percentages from its handler
 * through setProgress, and dismisses it when the download finishes or fails.
 */
package com.selbelor.anhydrous.employee.utils.verison;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseDialog;

public class DownloadingDialog extends BaseDialog {
    public DownloadingDialog(Context context) {
        super(context);
    }

    @Override
    public Dialog initDialog(Context context) {
        View v = View.inflate(context, R.layout.dialog_download_progress, null);
        pb_progress = v.findViewById(R.id.pb_progress);
        tv_progress = v.findViewById(R.id.tv_progress);
        Dialog dialog = new Dialog(context, R.style.SimpleDialog);
        dialog.setContentView(v);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        // Both flags are cleared, so the dialog closes only when the download code dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    private ProgressBar pb_progress;
    private TextView tv_progress;

    /**
     * Needs initDialog to have run so both views exist. The expected range is 0 to 100, matching
     * UpdateManager's percentage: 37 moves the bar to 37 and sets the label to "37%".
     */
    public void setProgress(int progress) {
        pb_progress.setProgress(progress);
        tv_progress.setText(progress + "%");
    }
}
