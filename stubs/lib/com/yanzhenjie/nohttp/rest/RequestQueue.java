// Stand-in for NoHttp's rest.RequestQueue: runs requests on background threads and reports on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Three daemon threads run the requests; unlike NoHttp's own queue, this stub has no way to cancel
 * or stop them.
 */
public class RequestQueue {
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "NoHttp-queue");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        mainHandler.post(() -> listener.onStart(what));
        executor.execute(() -> {
            Response<T> response = request.perform();
            mainHandler.post(() -> {
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }
}
