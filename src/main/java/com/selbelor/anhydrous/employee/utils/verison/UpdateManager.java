/*
 * Compares the installed versionCode with a server version, then downloads and installs a new APK.
 * downLoadApk posts a MyNotification, shows a DownloadingDialog and starts a thread that streams
 * the URL into a file under the app's files directory. The thread reports through mHandler, which
 * updates or dismisses the dialog and, after a finished download, calls installApk. The progress
 * field is shared between the two threads. The file name built from appPIn and serviceCode must
 * stay the same between download and install.
 */
package com.selbelor.anhydrous.employee.utils.verison;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
    /**
     * Message codes the download thread sends to mHandler: a progress tick, a finished download
     * and a failure.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;
    private Context mContext;

    public String serviceCode;//最新版本号
    private String parhurl;
    private String appPIn = "xdrd";
    private static int notifyID = 353;
    /**
     * Written by the download thread and read by mHandler. A DOWNLOAD message shows whatever value
     * is current when it is handled, not the value at send time.
     */
    private int progress;
    private String mSavePath;
    private MyNotification notify;

    private boolean cancelUpdate = false;

    /**
     * 版本更新工作类
     *
     * @param context 上下文
     */
    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Stores serviceCode first, because the download thread and installApk build the file name
     * from it. Equal strings mean no update; otherwise both values are parsed as floats. Local
     * "12" with server "13" gives 12 < 13 and true; server "11" gives false; "1.3.0" fails to
     * parse, and the catch returns false. A null serviceCode also ends in false through the catch.
     */
    public boolean isUpdate(String serviceCode) {
        this.serviceCode = serviceCode;
        String versionCode = getVersionCode(mContext);
        if (versionCode.equals(serviceCode)) {
            //已是最新版本
            return false;
        } else {
            //如果当前版本小于服务器版本，则需要更新
            float version_serv;
            float version_local;
            try {
                version_local = Float.parseFloat(versionCode);
                version_serv = Float.parseFloat(serviceCode);
                if (version_local < version_serv) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * 获取应用程序版本
     *
     * @param context 应用程序上下文以获取其包名
     * @return 版本号字符串，获取失败时为"1.0"
     */
    private String getVersionCode(Context context) {
        String versionCode = "1.0";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode becomes a string, so 12 becomes "12". The "1.0" default
            // stays only when the package lookup throws.
            versionCode = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    DownloadingDialog downDialog;

    /**
     * 下载apk
     */

    public void downLoadApk(Context context, String parhurl) {
        // The notification and the dialog are set up before the thread starts, so the first
        // progress tick finds both in place.
        this.parhurl = parhurl;
        notify = new MyNotification(mContext, notifyID);
        notify.showCustomizeNotification();
        downDialog = new DownloadingDialog(context);
        downDialog.showDialog();
        new downloadApkThread().start();
    }

    /**
     * 下载apk文件的线程
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                //判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得应用私有目录的路径（其他应用无法写入）
                    String sdpath = mContext.getFilesDir() + "/";
                    if (!new File(sdpath).exists()) {
                        sdpath = mContext.getFilesDir().getAbsolutePath();
                    }
                    mSavePath = sdpath + "download";
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Deletes any earlier file with the same name, so a leftover copy from a past
                    // download is not reused.
                    File apkFile = new File(mSavePath, appPIn + "_" + serviceCode + ".apk");
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    URL url = new URL(parhurl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // A local copy, so this loop keeps updating the notification this download
                    // posted even if downLoadApk runs again and replaces the field.
                    MyNotification notify = UpdateManager.this.notify;
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    try {
                        int count = 0;
                        // 缓存
                        byte buf[] = new byte[1024];
                        // 写入到文件中
                        do {
                            int numread = is.read(buf);
                            if (numread > 0) count += numread;
                            // 计算进度条位置
                            progress = (int) (((float) count / length) * 100);
                            // read returns -1 at end of stream. The notification is removed and
                            // the finish message is sent before finally closes both streams.
                            if (numread <= 0) {
                                if (UpdateManager.this.notify != null) {
                                    UpdateManager.this.notify.removeNotification();
                                }
                                // 下载完成
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            notify.changeProgressStatus(progress);
                            fos.write(buf, 0, numread);
                        } while (true);
                    } finally {
                        fos.close();
                        is.close();
                    }
                } else {
                    // Sends the finish message, not the error one, so the dialog closes and
                    // installApk runs. installApk returns at once unless an APK already sits at
                    // the expected path.
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    if (UpdateManager.this.notify != null) {
                        UpdateManager.this.notify.removeNotification();
                    }
                    MyUtils.log("无存储卡");
                    MyUtils.showToast(mContext, "无内存卡，无法下载！");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                MyUtils.showToast(mContext, "无效的下载地址！");
                if (UpdateManager.this.notify != null) {
                    UpdateManager.this.notify.removeNotification();
                }
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            } catch (IOException e) {
                MyUtils.showToast(mContext, "下载失败，下载地址无效或手机空间不足！");
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
                if (UpdateManager.this.notify != null) {
                    UpdateManager.this.notify.removeNotification();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this UpdateManager, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条位置
                    if (null != downDialog && downDialog.isShowing()) {
                        downDialog.setProgress(progress);
                    }
                    break;
                case DOWNLOAD_FINISH:
                    // 安装文件
                    if (null != downDialog && downDialog.isShowing()) {
                        downDialog.dismissDialog();
                    }
                    installApk();
                    break;
                case DOWNLOAD_ERROR:
                    if (null != downDialog && downDialog.isShowing()) {
                        downDialog.dismissDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the same path the download thread wrote and returns quietly if the file is missing.
     * On O and later without the install permission it only shows a dialog that leads to the
     * settings page, and nothing is installed in that case.
     */
    private void installApk() {
        File apkfile = new File(mSavePath, appPIn + "_" + serviceCode + ".apk");
        if (!apkfile.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.getPackageManager().canRequestPackageInstalls()) {
                installApk(apkfile);
            } else {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("提示");
                builder.setMessage("无法安装！请在设置中打开允许安装未知来源应用！");

                builder.setPositiveButton("确定", (dialog, which) -> {
                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    mContext.startActivity(intent);
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                });
                builder.setCancelable(true);
                builder.show();
            }
        } else {
            installApk(apkfile);
        }
    }

    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".dfileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // 安装程序需能读取应用私有目录中的安装包
            file.getParentFile().setExecutable(true, false);
            file.setReadable(true, false);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

}
