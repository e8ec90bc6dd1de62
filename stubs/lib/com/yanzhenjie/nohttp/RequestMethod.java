// Stand-in for NoHttp's RequestMethod: the two HTTP methods the app uses.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
