/*
 * View contract through which a presenter hands results to a screen such as DialActivity.
 */
package com.talsalia.huangyxx.imp;

import java.util.ArrayList;

/**
 * 视图层接口: Presenter 把结果交给它
 */
public interface IView {

    void setData(String data);

    void setListData(String msg, ArrayList list);

    void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2);
}
