/*
 * Replacement for com.zhy:okhttputils' StringCallback (see OkHttpUtils): the two callbacks the apps implement.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
