/*
 * Connects DialActivity to DialMode. The constructor builds the model for one number, and
 * requestEvent passes the single string the model reports straight to IView.setData, on whatever
 * thread the model calls back.
 */
package com.talsalia.huangyxx.presenter;

import android.content.Context;

import com.talsalia.huangyxx.UI.activity.dial.DialMode;
import com.talsalia.huangyxx.imp.IMode;
import com.talsalia.huangyxx.imp.IView;

/**
 * 拨号Presenter: 通过DialMode请求呼叫, 把结果交给视图
 */
public class PresenterDial {
    private IView mView;
    private IMode mMode;

    public PresenterDial(Context context, IView view, String phoneNumber) {
        mView = view;
        mMode = new DialMode(context, phoneNumber);
    }

    public void requestEvent() {
        mMode.getData(new IMode.IGetResultCallBack() {
            @Override
            public void onResult(String result) {
                mView.setData(result);
            }
        });
    }
}
