/*
 * Blocking GET helpers, to be called off the main thread. open returns the response stream only
 * for status 200, and reqHttp reads that stream whole as UTF-8 text and hands it to the listener.
 */
package com.raldeto.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 GET 请求
 */
public class HttpUtil {

    public interface HttpListener {
        void onListener(String data);
    }

    /**
     * The listener is called only on success; a failure is only logged and the listener never
     * hears of it, so callers must not wait for it.
     */
    public static void reqHttp(String url, HttpListener listener) {
        String body;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copy(open(url), out);
            body = out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(CommonUtil.GAME_TAG, "reqHttp " + url + ": " + e);
            return;
        }
        listener.onListener(body);
    }

    // 非 200 时抛异常
    static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        return conn.getInputStream();
    }
}
