// Stand-in for NoHttp's Logger: debug logging under the tag "NoHttp".
package com.yanzhenjie.nohttp;

import android.util.Log;

import java.util.Arrays;

public final class Logger {
    private Logger() {
    }

    public static void d(Object msg) {
        Log.d("NoHttp", msg instanceof Object[] ? Arrays.toString((Object[]) msg) : String.valueOf(msg));
    }
}
