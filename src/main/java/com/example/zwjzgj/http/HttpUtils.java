package com.example.zwjzgj.http;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

/**
 * Requests to the server at CallUrls' base address. Each runs on its own thread, parses the reply
 * with Gson into the given class and sends the handler a Message with the given what and the bean
 * as obj; obj is null when the request fails or the reply can't be read.
 */
public class HttpUtils {
    private static final String KEY = "5b6a54574e28fkey";
    /**
     * One instance shared by all request threads; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static String getKey() {
        return KEY;
    }

    /**
     * GET of url with each item of params appended as one more path segment.
     */
    public static void doYGet(String url, List<Object> params, Handler handler, Class<?> clazz, int what) {
        request("GET", withParams(url, params), null, handler, clazz, what);
    }

    /**
     * POST of body as JSON to url with params appended as in doYGet.
     */
    public static void doPostJson(String url, JSONObject body, List<Object> params, Handler handler, Class<?> clazz, int what) {
        // body.toString() runs on the caller's thread, so a null body throws here, before any
        // thread starts.
        request("POST", withParams(url, params), body.toString(), handler, clazz, what);
    }

    /**
     * POST of the JSON text json to url.
     */
    public static void doPost(Context context, String url, String json, Class<?> clazz, Handler handler, int what) {
        request("POST", url, json, handler, clazz, what);
    }

    /**
     * params must not be null, and an empty list leaves url unchanged. Each item goes in through
     * its toString() with no URL encoding: "api/x" with ["a"] gives "api/x/a".
     */
    private static String withParams(String url, List<Object> params) {
        StringBuilder builder = new StringBuilder(url);
        for (Object param : params) {
            builder.append('/').append(param);
        }
        return builder.toString();
    }

    private static void request(final String method, final String path, final String json,
                                final Handler handler, final Class<?> clazz, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object bean = null;
                try {
                    // Plain concatenation, so the base address must end with '/' and the path must
                    // not start with one.
                    HttpURLConnection connection = (HttpURLConnection) new URL(CallUrls.getBaseUrl() + path).openConnection();
                    // Allows 10 s to connect and 10 s to read; a timeout goes to the catch and
                    // sends a null bean.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(method);
                    // Only the POST helpers pass JSON; a GET sends no body.
                    if (json != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    // For an HTTP error status such as 500, getInputStream throws, which also ends
                    // in a null bean.
                    Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                    // A body that is not JSON, such as "<html>", throws here as well.
                    bean = GSON.fromJson(reader, clazz);
                    reader.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Delivered on the handler's looper, so handleMessage may touch views. obj is the
                // bean, or null after any failure above.
                handler.obtainMessage(what, bean).sendToTarget();
            }
        }).start();
    }
}
