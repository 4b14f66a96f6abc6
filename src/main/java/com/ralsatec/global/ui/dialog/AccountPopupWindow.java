package com.ralsatec.global.ui.dialog;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow that limits its height on API 24 and later so a drop-down list does not grow past
 * the bottom of the screen below its anchor.
 */
class AccountPopupWindow extends PopupWindow {

    AccountPopupWindow(LoginHistoryDialog context, View contentView, int w, int h, boolean focus) {
        super(contentView, w, h, focus);
    }

    public void superShowAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            boolean isVisible = anchor.getGlobalVisibleRect(rect);
            if (isVisible) {
                View contentView = getContentView();
                int popupHeight = contentView.getMeasuredHeight();
                // The screen height below the anchor's visible rectangle is the height limit.
                int displayHeight = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                if (popupHeight >= displayHeight) {//弹出高度大于剩余屏幕高度
                    setHeight(displayHeight);
                } else {//先设置一个wrap_content的值，再通过监听contentView的高度变化动态设置弹出窗的真实高度
                    setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    // The content may not be measured yet, so the real height is checked after
                    // layout.
                    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new PopupHeightListener(this, contentView, rect));
                }
            } else {//anchor都不可见了，弹出框也没法显示了
                setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        superShowAsDropDown(anchor);
    }
}
