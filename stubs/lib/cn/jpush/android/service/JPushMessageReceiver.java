// Stand-in for JPush's JPushMessageReceiver: turns a JPushInterface.ACTION_RECEIVE_MESSAGE broadcast
// (extra "kind" = arrived | opened | dismissed | message | alias, plus "title", "content", "extras",
// "alias", "sequence") into the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) || kind == null) {
            return;
        }
        if ("alias".equals(kind)) {
            // Alias results always carry error code 0 here, whereas JPush reports a nonzero code
            // when an alias operation fails.
            onAliasOperatorResult(context, new JPushMessage(intent.getStringExtra("alias"), 0, intent.getIntExtra("sequence", 0)));
            return;
        }
        if ("message".equals(kind)) {
            CustomMessage m = new CustomMessage();
            m.title = intent.getStringExtra("title");
            m.message = intent.getStringExtra("content");
            m.extra = intent.getStringExtra("extras");
            onMessage(context, m);
            return;
        }
        NotificationMessage n = new NotificationMessage();
        n.notificationTitle = intent.getStringExtra("title");
        n.notificationContent = intent.getStringExtra("content");
        n.notificationExtras = intent.getStringExtra("extras");
        switch (kind) {
            case "arrived":
                onNotifyMessageArrived(context, n);
                break;
            case "opened":
                onNotifyMessageOpened(context, n);
                break;
            case "dismissed":
                onNotifyMessageDismiss(context, n);
                break;
            default:
                break;
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    /**
     * This stub's onReceive never calls this callback or the ones below it except
     * onAliasOperatorResult. JPush calls them for registration, connection, command and tag
     * events.
     */
    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
