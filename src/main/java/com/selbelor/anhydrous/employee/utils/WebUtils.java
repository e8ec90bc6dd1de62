package com.selbelor.anhydrous.employee.utils;

import android.webkit.WebView;

public class WebUtils {
    private static final String HEAD = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>img{max-width:100%;height:auto}</style></head>";

    /** Renders server HTML (null → empty page) with images scaled to the view's width. */
    public static void loadData(WebView webView, String html) {
        String body = html == null ? "" : html;
        webView.loadDataWithBaseURL(null, "<html>" + HEAD + "<body>" + body + "</body></html>", "text/html", "utf-8", null);
    }
}
