package com.ralsatec.global.ui.dialog;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class PopupHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AccountPopupWindow popupWindow;
    final View contentView;
    final Rect rect;

    PopupHeightListener(AccountPopupWindow popupWindow, View contentView, Rect rect) {
        this.popupWindow = popupWindow;
        this.contentView = contentView;
        this.rect = rect;
    }

    @Override
    public void onGlobalLayout() {
        // Waits for a positive height, then removes itself so the check runs once.
        int _height = contentView.getHeight();//内容区域实际高度
        if (_height > 0) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            int displayHeight = contentView.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            // Only shrinks the popup when the content is taller than the screen below the anchor;
            // the window is updated to apply the new height.
            if (_height >= displayHeight) {//弹出高度大于剩余屏幕高度
                popupWindow.setHeight(displayHeight);
                popupWindow.update();
            }
        }
    }
}
