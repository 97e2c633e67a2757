/*
 * A WebView that passes each scroll's new vertical offset to a single listener;
 * setOnScrollChangedCallback replaces any earlier one, and null stops the calls.
 */
package com.jalroren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its vertical scroll position.
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY);
    }

    public OnScrollChangedListener scrollListener;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Only top is passed on, so a horizontal scroll also calls the listener, with an unchanged
        // offset.
        if (scrollListener != null) scrollListener.onScrollChanged(top);
    }
}
