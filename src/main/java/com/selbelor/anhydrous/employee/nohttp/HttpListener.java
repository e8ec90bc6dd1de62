package com.selbelor.anhydrous.employee.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * Result of one request sent through CallServer, delivered on the main thread.
 */
public interface HttpListener {

    /**
     * The response body; callers parse its JSON "code" themselves.
     */
    void onSucceed(int what, String response);

    /**
     * Called only on failure, so response.getException() is never null here.
     */
    void onFailed(int what, Response<String> response);
}
