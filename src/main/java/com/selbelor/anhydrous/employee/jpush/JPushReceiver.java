/*
 * Receives callbacks from the JPush SDK and turns notification events into in-app actions. When a
 * notification arrives or is tapped, its extras string is parsed as JSON, and the msgType and id
 * fields choose the response. The response is either a MessageEvent posted on the default EventBus
 * or, on a tap while MainActivity.activity is null, a launch of SplashActivity carrying type and
 * id. Arrival also plays the system notification tone, and for workerRobbing a bundled sound
 * through a short-lived SoundPool. The remaining callbacks only log their input, call the
 * superclass, or both.
 */
package com.selbelor.anhydrous.employee.jpush;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.selbelor.anhydrous.employee.MainActivity;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.SplashActivity;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.utils.MyUtils;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 *
 * 如果不定义这个 Receiver，则：
 * 1) 默认用户会打开主界面
 * 2) 接收不到自定义消息
 */
public class JPushReceiver extends JPushMessageReceiver {
    private static final String TAG = "TAG";


    /**
     * Custom messages get no handling beyond logging: title, message and extra go to MyUtils.log,
     * and extra also goes to Log.e.
     */
    @Override
    public void onMessage(final Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage.extra);
        MyUtils.log("onmessage::::" + customMessage.title);
        MyUtils.log("onmessage::::" + customMessage.message);
        MyUtils.log("onmessage::::" + customMessage.extra);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);

        MyUtils.log("onNotifyMessageOpened::::" + message.notificationTitle);
        MyUtils.log("onNotifyMessageOpened::::" + message.notificationContent);
        MyUtils.log("onNotifyMessageOpened::::" + message.notificationExtras);



        Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");
        // The tap is routed entirely by this extras string; the notification title and content
        // only reach the log.
        String notificationExtras = message.notificationExtras;
        Log.i("推送信息", notificationExtras);
        try {
            JSONObject json = new JSONObject(notificationExtras);
            // optString returns an empty string for a missing key, so a payload without msgType
            // matches neither branch and the tap does nothing, while a missing id travels on as
            // "".
            String msgType = json.optString("msgType");
            String id = json.optString("id");
            if (msgType.equals("workerRobbing")) {
                // A non-null MainActivity.activity means the main screen exists, so the running
                // app is told through EventBus; otherwise the app is started at SplashActivity
                // with the same type and id as extras.
                if (MainActivity.activity != null) {
                    MessageEvent messageEvent = new MessageEvent(4, id);
                    EventBus.getDefault().post(messageEvent);
                } else {
                    Intent i = new Intent(context, SplashActivity.class);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-Activity context such as this receiver's.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("type", msgType);
                    i.putExtra("id", id);
                    context.startActivity(i);
                }
            } else if (msgType.equals("workSystem")) {
                // Same routing as workerRobbing, but the event carries code 6 instead of 4, so
                // subscribers can tell the two kinds of tap apart.
                if (MainActivity.activity != null) {
                    MessageEvent messageEvent = new MessageEvent(6, id);
                    EventBus.getDefault().post(messageEvent);
                } else {
                    Intent i = new Intent(context, SplashActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("type", msgType);
                    i.putExtra("id", id);
                    context.startActivity(i);
                }
            }

        } catch (JSONException e) {
            // Malformed extras JSON is only printed; no event is posted and no screen is opened.
            e.printStackTrace();
        }

    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        // The button's identifying value is read from the extras under the SDK's action-extra key.
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            // Without that value the buttons can't be told apart, so the callback stops here.
            Log.e(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Each known value, and any other value, only produces a log line; no button starts an
        // action.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    /**
     * Builds a multi-line dump of a bundle, one "\nkey:…, value:…" line per key. The notification
     * id is read as an int, the connection flag as a boolean and other keys as strings. The EXTRA
     * key is expanded instead into one line per JSON field, so extras
     * {"id":"7","msgType":"workSystem"} yield two lines, "value: [id - 7]" and "value: [msgType -
     * workSystem]".
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA string adds no line; the loop moves on to the next key.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Bad EXTRA JSON drops only that key's lines; the other keys are still
                    // appended.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Returns true for null, "" or whitespace-only text such as "  ". The null test must come
     * first, or the length calls would throw on null.
     */
    private boolean isEmpty(String s) {
        if (s  == null)
            return true;

        if (s.length() == 0)
            return true;

        if (s.trim().length() == 0)
            return true;

        return false;
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);

        // The default notification tone plays on every arrival, whatever the msgType.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();

        String notificationExtras = message.notificationExtras;
        try {
            JSONObject json = new JSONObject(notificationExtras);
            String msgType = json.optString("msgType");
            String id = json.optString("id");
            // workerRobbing arrivals also play the bundled order sound and post MessageEvent code
            // 5, so subscribers are told without waiting for a tap.
            if (msgType.equals("workerRobbing")) {
                playSound(context);
                MessageEvent messageEvent = new MessageEvent(5, id);
                EventBus.getDefault().post(messageEvent);
            } else if (msgType.equals("workSystem")) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //通知播放
    public void playSound(Context context){
        // Each call builds its own pool limited to one stream, so repeated arrivals never share or
        // reuse a pool.
        SoundPool soundPool;

        // From API 21 the pool is configured through AudioAttributes mapped to the music stream;
        // older devices use the legacy constructor with the same stream, one voice and quality 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();

        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        //加载要播放的音频资源
        final int voiceId = soundPool.load(context, R.raw.order, 1);

        // load returns at once and decodes in the background, so playback waits for this listener.
        // Status 0 means the sample loaded. The pool is released about a second later even when
        // loading failed, so every pool is eventually freed.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                //第一个参数id，即传入池中的顺序，第二个和第三个参数为左右声道，第四个参数为优先级，第五个是否循环播放，第0不循环，-1循环,第六个播放速度。
                if (status == 0) {
                    soundPool.play(voiceId, 1, 1, 1, 0, 1);

                }
                //提示音不足1秒，播完后释放
                new Handler().postDelayed(soundPool::release, 1000);
            }
        });
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage message) {
        super.onTagOperatorResult(context, message);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        super.onCheckTagOperatorResult(context, message);
    }

    /**
     * Logs the alias, error code and sequence number reported for an alias operation, then lets
     * the superclass handle the result.
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage message) {

        MyUtils.log("alias:::" + message.getAlias());
        MyUtils.log("alias:::" + message.getErrorCode());
        MyUtils.log("alias:::" + message.getSequence());
        super.onAliasOperatorResult(context, message);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        super.onMobileNumberOperatorResult(context, message);
    }
}
