/*
 * Posts a form synchronously and returns the response body as text, so callers must stay off the
 * main thread.
 */
package com.talsalia.iliao.tools;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步网络请求, 在后台线程调用
 */
public class HttpUtils {
    /**
     * One client shared by all instances, so calls reuse its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * 以表单提交 keys/values (type 1, 唯一用到的方式), 返回响应内容; 失败时返回 ""
     */
    public String getJson(String url, String[] keys, String[] values, int type) {
        FormBody.Builder form = new FormBody.Builder();
        // keys and values are paired by index; a values array shorter than keys throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i++) {
            form.add(keys[i], values[i]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Closing the response frees the connection; any HTTP status returns its body unchanged,
        // and only an IOException yields the empty string.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
