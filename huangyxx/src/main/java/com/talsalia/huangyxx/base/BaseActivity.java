package com.talsalia.huangyxx.base;

import android.app.Activity;

/**
 * 界面基类
 */
public abstract class BaseActivity extends Activity {

    /**
     * 初始化视图
     */
    public abstract void initView();
}
