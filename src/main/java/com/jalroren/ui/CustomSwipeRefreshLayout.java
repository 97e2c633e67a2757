/*
 * A pull-to-refresh layout that asks a chosen view whether it can scroll up, using the default
 * test until setAdapterView is called. The gesture starts only when that view is at its top.
 */
package com.jalroren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull to refresh whose scroll test follows the view that is shown, set with setAdapterView.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public View adapterView;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapterView(View adapterView) {
        this.adapterView = adapterView;
    }

    @Override
    public boolean canChildScrollUp() {
        return adapterView != null ? adapterView.canScrollVertically(-1) : super.canChildScrollUp();
    }
}
