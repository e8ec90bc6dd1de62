// Stand-in for Umeng's ShareAction: hands the link card to Android's own share sheet (ACTION_SEND text/plain
// in a chooser) and reports onStart then onResult, or onError when nothing can take it, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        String text = (web.getDescription() == null ? "" : web.getDescription() + "\n") + web.getUrl();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text);
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onStart(platform);
            try {
                activity.startActivity(Intent.createChooser(send, web.getTitle()));
                callback.onResult(platform);
            } catch (ActivityNotFoundException e) {
                callback.onError(platform, e);
            }
        });
    }
}
