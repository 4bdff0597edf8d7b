/*
 * Sends JSON POST requests through one shared OkHttp client and reports results to an
 * HttpDataResponse on the Android main thread. The object overload serializes with the shared Gson
 * and passes the text to the string overload. That overload builds the request and enqueues it, so
 * it returns at once. OkHttp's callback reads the body on its own thread, then posts to a
 * main-looper Handler. There, a successful body is parsed into the type argument declared on the
 * callback class's first interface.
 */
package com.pririzo.core.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.pririzo.core.tools.response.HttpDataResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发送Json类型的POST请求
 */
public final class HTTPTools {

    static {
        Executors.newCachedThreadPool();
    }

    public static Gson gson = new Gson();
    /**
     * Every request shares this client, so its connection pool and dispatcher are reused across
     * calls.
     */
    public static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    public final static MediaType jsonMediaType = MediaType.parse("application/json;charset=utf8");

    public static void post(String url,
                            Object data,
                            Map<String, String> headers,
                            final HttpDataResponse response) {
        String content = gson.toJson(data);
        post(url, content, headers, response);
    }

    /**
     * @param url      地址
     * @param content  内容 字符串
     * @param response 回调
     */
    public static void post(String url,
                            String content,
                            Map<String, String> headers,
                            final HttpDataResponse response) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Logs the full request body, so whatever is sent appears in logcat.
        Log.i("YH-HTTPTools-c", content);
        builder.post(RequestBody.create(jsonMediaType, content));
        // Null headers mean none are added; addHeader appends, so duplicate names are kept rather
        // than replaced.
        if (headers != null) {
            for (Map.Entry<String, String> headerItem : headers.entrySet()) {
                builder.addHeader(headerItem.getKey(), headerItem.getValue());
            }
        }
        final Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("YH-HTTPTools-c", "onFailure: ", e);
                if (response != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Connection failures are recognised only by this message text and
                            // replaced with a fixed user-facing message; any other IOException
                            // reaches the callback unchanged.
                            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                response.onError(new Exception("连接失败，请检查网络!"));
                                return;
                            }
                            response.onError(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Call call, final Response httpResponse) throws IOException {
                // With no callback, the body is never read here.
                if (response == null) {
                    return;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                // The body is read here on the OkHttp thread because string() does blocking I/O
                // that must not run on the main thread; if it throws, the callback is never
                // notified.
                final String body = httpResponse.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("YH-HTTPTools-c", body);
                        try {
                            // Non-2xx statuses report only the HTTP reason phrase, not the body.
                            if (httpResponse.isSuccessful()) {
                                //取回调对象实现的第一个接口的泛型描述
                                ParameterizedType parameterizedType = (ParameterizedType) response.getClass()
                                        .getGenericInterfaces()[0];
                                //得到的是泛型中的类型
                                Type[] typeArguments = parameterizedType.getActualTypeArguments();
                                // For a callback class declaring HttpDataResponse<User> directly,
                                // type is User and the body is parsed into a User; a class whose
                                // first interface is not parameterized fails the cast above and
                                // reaches the catch below.
                                if (typeArguments.length > 0) {
                                    Type type = typeArguments[0];
                                    Object object = gson.fromJson(body, type);
                                    response.onSuccess(object);
                                } else {
                                    response.onSuccess(body);
                                }
                            } else {
                                response.onError(new Exception(httpResponse.message()));
                            }
                        } catch (Exception e) {
                            // Reflection failures, Gson parse errors and exceptions thrown inside
                            // onSuccess all end up in onError.
                            response.onError(e);
                        }
                    }
                });
            }
        });
    }
}
