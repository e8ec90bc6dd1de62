// Stand-in for NoHttp's rest.Response: the outcome of one request (parsed body, HTTP code, failure cause).
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final T result;
    private final int code;
    private final Exception exception;

    Response(T result, int code, Exception exception) {
        this.result = result;
        this.code = code;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public int responseCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSucceed() {
        return exception == null;
    }
}
