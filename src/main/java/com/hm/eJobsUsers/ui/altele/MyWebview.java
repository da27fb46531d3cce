/*
 * WebView subclass that passes every scroll change, new and old position, to one optional listener
 * after the normal handling.
 */
package com.hm.eJobsUsers.ui.altele;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position changes to a callback.
 */
public class MyWebview extends WebView {

    public interface OnScrollChangedCallback {
        public void onScroll(int x, int y, int ox, int oy);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public MyWebview(Context context) {
        super(context);
    }

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // No callback set is the default state, so scrolling without a listener is a no-op here.
        if (mOnScrollChangedCallback != null)
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    /**
     * Replaces any earlier listener; passing null turns the reporting off.
     */
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }
}
