/*
 * Offers an update with a notice text and, when forceUpdate is false, a cancel button. Unlike
 * NewestVersionDialog it does not compare versions. Tapping update checks the install permission
 * on Android O and later, closes the dialog and starts UpdateManager.downLoadApk with appUrl. A
 * forced dialog cannot be cancelled, but tapping the logo and then the text, alternately, more
 * than ten times closes it.
 */
package com.selbelor.anhydrous.employee.utils.verison;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.utils.MyUtils;

public class VersionUpdateDialog extends BaseDialog implements View.OnClickListener {

    private UpdateManager updateManager;
    private TextView tv_notice_text;
    private String appUrl;
    private boolean forceUpdate;
    private TextView tv_update;
    private TextView tv_cancel;

    public VersionUpdateDialog(Context context, String noticeText, String appUrl, boolean forceUpdate) {
        super(context);
        this.appUrl = appUrl;
        this.forceUpdate = forceUpdate;
        updateManager = new UpdateManager(context);
        tv_notice_text.setText(noticeText);
        // With forceUpdate the cancel button is hidden and the dialog is made non-cancelable,
        // leaving update or the tap sequence as the only exits.
        if (forceUpdate) {
            tv_cancel.setVisibility(View.GONE);
            dialog.setCancelable(false);
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View v = View.inflate(context, R.layout.dialog_update, null);
        tv_notice_text = v.findViewById(R.id.tv_notice_text);
        tv_cancel = v.findViewById(R.id.tv_cancel);
        tv_update = v.findViewById(R.id.tv_update);
        tv_cancel.setOnClickListener(this);
        tv_update.setOnClickListener(this);

        v.findViewById(R.id.iv_logo).setOnClickListener(this);
        v.findViewById(R.id.tv_text).setOnClickListener(this);
        return initMatchDialog(v, context, Gravity.CENTER, android.R.style.Animation_InputMethod);

    }

    // 点击logo与文字的组合次数，超过10后可关闭弹窗
    private int password;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                //更新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Same check as NewestVersionDialog: the dialog stays open and the user is
                    // offered this package's unknown-sources setting.
                    if (!context.getPackageManager().canRequestPackageInstalls()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("提示");
                        builder.setMessage("无法安装！请在设置中打开允许安装未知来源应用！");
                        builder.setPositiveButton("前往打开", (dialog, which) -> {
                            Uri packageURI = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            context.startActivity(intent);
                        });
                        builder.setNegativeButton("取消", (dialog, which) -> {
                        });
                        builder.setCancelable(true);
                        builder.show();
                        return;
                    }
                }
                dismissDialog();
                if (TextUtils.isEmpty(appUrl)) {
                    MyUtils.showToast(context, "暂无法获取新版下载地址，请稍后重试。");
                    return;
                }
                // No isUpdate call comes first here, so UpdateManager.serviceCode is still null
                // and the APK is saved, and later looked up, under a name ending in "_null.apk".
                // The same name is used both times.
                updateManager.downLoadApk(context, appUrl);
                dismissDialog();
                break;
            case R.id.tv_cancel:
                dismissDialog();
                break;
            // A logo tap turns a non-negative count into its negative minus one and does nothing
            // while the count is negative; a text tap makes it positive again. Each logo-then-text
            // pair therefore adds one: 0 -> -1 -> 1, then 1 -> -2 -> 2. Repeated taps on the same
            // view do not advance the count.
            case R.id.iv_logo:
                if (password >= 0) {
                    password = 0 - password - 1;
                }
                break;
            case R.id.tv_text:
                if (password < 0) {
                    password = Math.abs(password);
                }
                // After the eleventh logo-then-text pair the count is 11, the first value above
                // 10, so that text tap closes the dialog.
                if (password > 10) {
                    dismissDialog();
                }
                break;
            default:
                break;
        }
    }
}
