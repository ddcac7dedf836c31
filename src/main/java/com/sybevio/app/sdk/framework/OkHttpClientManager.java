/*
 * A pool-server client built on one shared OkHttpClient. post enqueues the request; OkHttp answers
 * on its own thread, and deliver hands either onError or onResponse to a Handler on the main
 * looper. PoolCallback sits on top and splits a reply into onSuccess or onFailed.
 */
package com.sybevio.app.sdk.framework;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Posts JSON asynchronously and delivers the reply on the main looper. */
public class OkHttpClientManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClientManager instance;
    private OkHttpClient client = new OkHttpClient();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so threads racing here still share one instance and one client.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public void post(String url, String json, final ResultCallback<String> callback) throws IOException {
        // The request is final so that deliver can pass it to onError.
        final Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliver(null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String body = response.body().string();
                    // A non-2xx reply is delivered as an error reading "HTTP " plus its code, and
                    // its body is discarded.
                    deliver(body, response.isSuccessful() ? null : new IOException("HTTP " + response.code()));
                } catch (IOException e) {
                    deliver(null, e);
                }
            }

            // Exactly one of the body and the error reaches the callback, always on the main
            // thread, so callbacks may touch views.
            private void deliver(final String body, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            callback.onError(request, e);
                        } else {
                            callback.onResponse(body);
                        }
                    }
                });
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /** A pool server reply: code 1 is success, anything else fails with its msg. */
    static abstract class PoolCallback extends ResultCallback<String> {
        abstract void onSuccess(JSONObject reply);

        abstract void onFailed(String msg);

        @Override
        public void onError(Request request, Exception e) {
            // The message may be null, because not every exception carries one.
            onFailed(e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject reply = new JSONObject(response);
                // A missing or non-numeric code reads as 0 and a missing msg as "", so such
                // replies fail with an empty message. A body that is not JSON fails with the parse
                // error.
                if (reply.optInt("code") == 1) {
                    onSuccess(reply);
                } else {
                    onFailed(reply.optString("msg"));
                }
            } catch (JSONException e) {
                onFailed(e.getMessage());
            }
        }
    }
}
