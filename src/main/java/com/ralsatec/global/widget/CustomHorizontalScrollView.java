package com.ralsatec.global.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll to one listener, together with the largest
 * scroll position, so a page can move its own scroll indicator.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private OnScrollListener onScrollListener;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * The content can only scroll when it is wider than the viewport, so while a scroll is being
     * reported the largest position is above zero.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // The child can move by as much as it is wider than the space inside the padding. A
            // 1000 px view with 20 px padding on each side has a 960 px viewport, so a 1500 px
            // child gives 540.
            int viewportWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // With no child, or a child no wider than the viewport, this is 0 and never negative.
            int maxScrollX = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - viewportWidth);
            onScrollListener.onScroll(l, maxScrollX);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scrollX, int maxScrollX);
    }
}
