/*
 * Sends string requests through one shared NoHttp queue, made the first time getRequestInstance is
 * called, and passes each result on to an HttpListener. Before queuing, add attaches the stored
 * token and can set up a progress dialog. The Activity captured at add time is checked again in
 * each callback, because the queue answers later and the screen may have closed by then.
 */
package com.selbelor.anhydrous.employee.nohttp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * One request queue for the whole app. Adds the session token ("user_id") as Authorization when
 * the request carries none, shows a loading dialog only over a live Activity, and hands no answer
 * to an Activity that has been destroyed meanwhile (its views are gone).
 */
public class CallServer {

    private static CallServer callServer;

    /**
     * Created once in the private constructor; every add call on the singleton puts its request on
     * this same queue.
     */
    private final RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * Synchronized so that two threads arriving first at the same moment cannot each build a
     * queue.
     */
    public static synchronized CallServer getRequestInstance() {
        if (callServer == null)
            callServer = new CallServer();
        return callServer;
    }

    public void add(Context context, Request<String> request, final HttpListener listener, boolean showLoading) {
        String token = SpUtils.getString(context, "user_id", "");
        // A header the caller set itself wins; with no stored token (the empty default) nothing is
        // added.
        if (!request.headers().containsKey("Authorization") && !TextUtils.isEmpty(token))
            request.addHeader("Authorization", token);
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        // The dialog is built only for an Activity context that is not finishing, so loading being
        // non-null in the callbacks also means activity is non-null.
        final ProgressDialog loading = showLoading && activity != null && !activity.isFinishing()
                ? new ProgressDialog(activity) : null;
        // Every request is queued with what = 0, so listeners always receive 0 as their what.
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                if (loading != null && !activity.isFinishing()) {
                    loading.setCanceledOnTouchOutside(false);
                    loading.setMessage("加载中...");
                    loading.show();
                }
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (activity == null || !activity.isDestroyed())
                    listener.onSucceed(what, response.get());
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (activity == null || !activity.isDestroyed())
                    listener.onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
                // The dialog is left alone once the Activity is destroyed, since its window is
                // gone.
                if (loading != null && loading.isShowing() && !activity.isDestroyed())
                    loading.dismiss();
            }
        });
    }
}
