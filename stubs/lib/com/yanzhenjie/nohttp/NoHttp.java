// Stand-in for NoHttp's NoHttp entry point: keeps the application context, makes string requests and request queues.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public final class NoHttp {
    private static Context sContext;

    private NoHttp() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(String body) {
                return body;
            }
        };
    }
}
