// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry here serves:
// does requests and downloads with HttpURLConnection on a worker thread and delivers the
// callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts each request or download on a new thread with HttpURLConnection and posts every callback
 * to the main looper, skipping it once the returned handler is cancelled.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = DEFAULT_TIMEOUT;
    private String charset = "utf-8";

    public HttpUtils() {
    }

    /** The value is used as the connect and read timeout, in milliseconds. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        // In xUtils this value sets how long cached GET responses stay valid; it is not a timeout
        // there.
        this.timeout = (int) expiry;
        return this;
    }

    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<String> callBack) {
        final HttpHandler<String> handler = new HttpHandler<String>();
        callBack.setRequestUrl(url);
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // Only the body parameters are sent, for every method; the query-string
                    // parameters of RequestParams are never added to the URL, unlike xUtils, which
                    // puts them on the request URL.
                    byte[] body = (params == null ? "" : params.getBodyString()).getBytes("UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        postFailure(handler, callBack, "HTTP " + code + " " + conn.getResponseMessage());
                        return;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            bytes.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    final String text = new String(bytes.toByteArray(), charset);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callBack.onSuccess(new ResponseInfo<String>(text));
                            }
                        }
                    });
                } catch (IOException e) {
                    postFailure(handler, callBack, messageOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
        return handler;
    }

    /**
     * autoResume is ignored, so the file is always written from its start, unlike xUtils, which
     * can resume a partial file with a Range request.
     */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume,
            final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        callBack.setRequestUrl(url);
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        postFailure(handler, callBack, "HTTP " + code + " " + conn.getResponseMessage());
                        return;
                    }
                    final long total = conn.getContentLength();
                    final File file = new File(target);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long current = 0;
                        int n;
                        while (!handler.isCancelled() && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            final long done = current;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!handler.isCancelled()) {
                                        callBack.onLoading(total, done, false);
                                    }
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callBack.onSuccess(new ResponseInfo<File>(file));
                            }
                        }
                    });
                } catch (IOException e) {
                    postFailure(handler, callBack, messageOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
        return handler;
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    private <T> void postFailure(final HttpHandler<T> handler, final RequestCallBack<T> callBack,
            final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    callBack.onFailure(new HttpException(msg), msg);
                }
            }
        });
    }

    private static String messageOf(IOException e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
