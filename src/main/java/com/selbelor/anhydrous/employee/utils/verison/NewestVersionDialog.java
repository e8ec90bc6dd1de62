/*
 * Shows the result of a version check as a dialog. If UpdateManager.isUpdate says the server
 * version is newer, it shows that version, its change notes and an update button; otherwise it
 * shows a message that the app is current and a dismiss button. Tapping update checks the
 * install-packages permission on Android O and later, then passes appUrl to
 * UpdateManager.downLoadApk. The isUpdate call in onCreate also stores the server version in
 * UpdateManager, and that value later names the downloaded file, so onCreate must run before any
 * download.
 */
package com.selbelor.anhydrous.employee.utils.verison;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.utils.MyUtils;

public class NewestVersionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String version;//更新的版本
    private String appUrl;//更新包的下载地址
    private UpdateManager updateManager;
    private TextView btn_cancel;
    private TextView btn_sureupda;
    private TextView text_view;
    private DialogCallback dialogCallback;
    /**
     * When true and an update exists, the cancel button is hidden, so the update button is the
     * only way to leave the dialog.
     */
    private boolean isNees;
    private View ll_update_notice;
    private TextView tv_update_content;
    private String content;

    public NewestVersionDialog(Context context, String version, String appUrl, boolean isNees, String content) {
        super(context);
        this.context = context;
        this.version = version;
        this.appUrl = appUrl;
        this.isNees = isNees;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.versupdata);
        // A BitmapDrawable with no bitmap draws nothing, so only the inflated layout is visible
        // instead of the default window background.
        getWindow().setBackgroundDrawable(new BitmapDrawable());//窗口背景透明
        text_view = (TextView) findViewById(R.id.text_view);
        btn_sureupda = (TextView) findViewById(R.id.btn_sureupda);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        setCancelable(false);//阻止点击dialog之外的区域
        setCanceledOnTouchOutside(false);
        // permitAll turns off StrictMode checks for the calling thread, where onCreate runs, so
        // disk or network work on it is no longer flagged. The policy stays in force after the
        // dialog closes.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        updateManager = new UpdateManager(context);
        btn_sureupda.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        ll_update_notice = findViewById(R.id.ll_update_notice);
        tv_update_content = (TextView) findViewById(R.id.tv_update_content);
        // With an installed versionCode of 12, version "13" gives true. Version "12", or a string
        // that is not a plain number such as "1.3.0", gives false and leads to the no-update
        // branch.
        if (updateManager.isUpdate(version)) {
            ll_update_notice.setVisibility(View.VISIBLE);
            if (isNees) {
                btn_cancel.setVisibility(View.GONE);
            }
            btn_sureupda.setVisibility(View.VISIBLE);
            try {
                text_view.setText("新版本：" + version);
                tv_update_content.setText(content);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            //不升级
            ll_update_notice.setVisibility(View.GONE);
            btn_cancel.setText("我知道了");
            btn_sureupda.setVisibility(View.GONE);
            text_view.setText("您的当前版本\n\n已是最新版本");
        }
    }

    public NewestVersionDialog setCallBack(DialogCallback callBack) {
        this.dialogCallback = callBack;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                // The callback receives 1 only for a forced update that is still pending; in every
                // other case cancelling just closes the dialog.
                if (isNees && updateManager.isUpdate(version)) {
                    if (null != dialogCallback) {
                        dialogCallback.onCallBack(1);
                    }
                }
                break;
            case R.id.btn_sureupda:
                //更新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without the install permission the dialog stays open and the user is offered
                    // this package's unknown-sources settings page, so they can grant it and tap
                    // update again.
                    if (!context.getPackageManager().canRequestPackageInstalls()) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("提示");
                        builder.setMessage("无法安装！请在设置中打开允许安装未知来源应用！");

                        builder.setPositiveButton("确定", (dialog, which) -> {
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
                // The dialog is dismissed before the URL check, so an empty URL ends with only a
                // toast and no dialog.
                dismiss();
                if (TextUtils.isEmpty(appUrl)) {
                    MyUtils.showToast(context, "暂无法获取新版下载地址，请稍后重试。");
                    return;
                }
                updateManager.downLoadApk(context, appUrl);
                break;
        }
    }
}
