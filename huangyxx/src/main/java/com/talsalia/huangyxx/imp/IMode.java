/*
 * Model contract used by PresenterDial. getData reports a single string through
 * IGetResultCallBack, while both list callbacks declare no methods.
 */
package com.talsalia.huangyxx.imp;

/**
 * Mode层接口: 联网取数据, 结果在回调中返回
 */
public interface IMode {

    void getData(IGetResultCallBack callBack);

    void getListData(IGetResultListCallBack callBack);

    void getListData2(IGetResultListCallBack2 callBack);

    interface IGetResultCallBack {
        void onResult(String result);
    }

    interface IGetResultListCallBack {
    }

    interface IGetResultListCallBack2 {
    }
}
