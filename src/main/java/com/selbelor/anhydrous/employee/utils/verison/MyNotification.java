/*
 * Posts a download notification drawn from the notify_downloading custom layout and keeps it up to
 * date. showCustomizeNotification must run first, because it builds the RemoteViews, the builder
 * and the Notification that changeProgressStatus later changes and reposts under the same ID. On
 * Android O and later the notification uses a channel with ID "update": showCustomizeNotification
 * creates it and removeNotification deletes it after cancelling the notification.
 */
package com.selbelor.anhydrous.employee.utils.verison;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.selbelor.anhydrous.employee.R;

public class MyNotification {


    /**
     * 下载完成
     */
    public static final int DOWNLOAD_COMPLETE = -2;
    /**
     * 下载失败
     */
    public static final int DOWNLOAD_FAIL = -1;

    private Context mContext;
    private NotificationManager nm;
    private Notification notification;
    NotificationCompat.Builder builder;
    /**
     * Time in milliseconds of the last progress repost. It starts at 0, so the first
     * changeProgressStatus call is never throttled.
     */
    private long last;
    private int notificationID;
    private RemoteViews mRemoteViews;
    private PendingIntent contentIntent;

    public MyNotification(Context context, int notificationID) {
        super();
        this.mContext = context;
        this.notificationID = notificationID;
        contentIntent = getDefalutIntent(0);
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only called behind an SDK_INT >= O check, since NotificationChannel exists only from API 26.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        nm.createNotificationChannel(channel);
    }

    //手动创建一个布局作为Notification的显示样式
    public void showCustomizeNotification() {
        mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notify_downloading);
        mRemoteViews.setImageViewResource(R.id.custom_progress_icon, R.mipmap.logo512);
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_title, mContext.getResources().getString(R.string.app_name));
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, "正在下载");
        mRemoteViews.setProgressBar(R.id.custom_progressbar, 100, 0, false);
        mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);

        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later the channel has to exist before notify, or the notification is not shown.
        // The builder below uses the same "update" ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "update", channelName = "正在下载更新";
            createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        }
        builder = new NotificationCompat.Builder(mContext, "update");
        notification = builder.setContent(mRemoteViews)
                .setContentTitle(mContext.getResources().getString(R.string.app_name) + "版本更新")
                .setContentText("版本更新")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo512)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo512))
                .setAutoCancel(true)
                .build();
        nm.notify(notificationID, notification);
    }

    /**
     * Uses request code 1 with an empty Intent and passes the caller's flags straight to
     * PendingIntent.getActivity.
     */
    public PendingIntent getDefalutIntent(int flags) {
        return PendingIntent.getActivity(mContext, 1, new Intent(), flags);
    }


    /**
     * Takes a percentage from 0 to 100. Calls at t=1000 and t=1050 ms refresh only once, because
     * 50 < 100; a call at t=1100 passes and resets last. A throttled call is dropped, not queued,
     * so the percentage shown can trail the real one.
     */
    public void changeProgressStatus(int progress) {
        long currentTimeMillis = System.currentTimeMillis();
        // 限制刷新频率，间隔不足100毫秒时不刷新
        if (currentTimeMillis - last < 100) {
            return;
        }
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, "正在下载" + progress + "%");
        mRemoteViews.setProgressBar(R.id.custom_progressbar, 100, progress, false);
        builder.setContent(mRemoteViews);
        nm.notify(notificationID, notification);
        last = currentTimeMillis;
    }

    public void removeNotification() {
        nm.cancel(notificationID);
        // Because the channel is deleted, the next showCustomizeNotification recreates it before
        // posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "update";
            nm.deleteNotificationChannel(channelId);
        }
    }


}
