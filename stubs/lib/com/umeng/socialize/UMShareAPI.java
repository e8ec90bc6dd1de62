// Stand-in for Umeng's UMShareAPI: WeChat sign-in cannot be had here, so every sign-in request
// answers on the main thread that it was cancelled (onStart, then onCancel).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_AUTH = 0;
    private static final int ACTION_INFO = 2;
    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        answerCancelled(media, ACTION_AUTH, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        answerCancelled(media, ACTION_INFO, listener);
    }

    private void answerCancelled(SHARE_MEDIA media, int action, UMAuthListener listener) {
        mainHandler.post(() -> {
            listener.onStart(media);
            listener.onCancel(media, action);
        });
    }

    // No sign-in screen is ever started, so there is no result to route.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
