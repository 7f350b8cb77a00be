/*
 * Extends ListView by watching its own scrolling. When scrolling stops with the last item visible,
 * it calls ILoadListener.onLoad once. It then makes no further calls until the owner calls
 * loadComplete.
 */
package com.talsalia.huangyxx.UI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部时加载更多的ListView
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private ILoadListener iLoadListener;
    private boolean isLoading;// 正在加载
    private int lastVisibleItem;
    private int totalItemCount;

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastVisibleItem is one past the last visible position, so it equals totalItemCount
        // exactly when the end is on screen. For example, first 5 with 10 visible out of 15 gives
        // 15 == 15.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // isLoading blocks repeat calls until loadComplete. With no listener set, nothing is
        // marked as loading.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !isLoading && iLoadListener != null) {
            isLoading = true;
            iLoadListener.onLoad();
        }
    }

    public void setInterface(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    /**
     * 加载完毕
     */
    public void loadComplete() {
        isLoading = false;
    }

    public interface ILoadListener {
        void onLoad();
    }
}
