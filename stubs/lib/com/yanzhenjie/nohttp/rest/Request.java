// Stand-in for NoHttp's rest.Request: url, method, params (text and files) and headers, sent with HttpURLConnection.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Request<T> {
    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final RequestMethod method;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean multipart;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    protected abstract T parseResponse(String body);

    public void add(String key, String value) {
        if (value != null) {
            params.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
        }
    }

    public void add(String key, int value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, long value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, double value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, File file) {
        if (file != null) {
            params.add(new AbstractMap.SimpleImmutableEntry<>(key, file));
            multipart = true;
        }
    }

    public void addHeader(String name, String value) {
        String old = headers.get(name);
        headers.put(name, old == null ? value : old + "; " + value);
    }

    public Map<String, String> headers() {
        return Collections.unmodifiableMap(headers);
    }

    Response<T> perform() {
        HttpURLConnection conn = null;
        int code = -1;
        try {
            String target = url;
            if (method == RequestMethod.GET && !params.isEmpty()) {
                target += (url.contains("?") ? "&" : "?") + formEncoded();
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (method == RequestMethod.POST) {
                conn.setDoOutput(true);
                if (multipart) {
                    String boundary = "----NoHttpStandIn" + System.nanoTime();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = conn.getOutputStream()) {
                        writeMultipart(out, boundary);
                    }
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(formEncoded().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : readUtf8(in);
            // A response code outside 2xx becomes a failure with an IOException in this stub, so
            // RequestQueue reports it through onFailed. NoHttp itself hands any response it
            // received to onSucceed and leaves the response code check to the caller.
            if (code < 200 || code >= 300) {
                return new Response<>(parseResponse(body), code, new IOException("HTTP response code " + code + " for " + url));
            }
            return new Response<>(parseResponse(body), code, null);
        } catch (Exception e) {
            return new Response<>(null, code, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String formEncoded() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> p : params) {
            if (p.getValue() instanceof File) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode((String) p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, Object> p : params) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p.getKey()).append('"');
            if (p.getValue() instanceof File) {
                File file = (File) p.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
            } else {
                head.append("\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").append((String) p.getValue());
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String readUtf8(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(is, bytes);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
