/*
 * Sizes a dialog window from the screen's shorter edge and density. The result is bounded below by
 * the measured height of the login layout and above by fixed dp caps and the shorter edge. The
 * constructor makes the window fullscreen with the soft keyboard hidden, and show() applies the
 * width and height. Both sizes and the measured minimum live in static fields, so the first
 * computed values are reused by every later instance, and nothing in this class resets them.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

/**
 * 自适应屏幕尺寸的Dialog
 */
public class ScreenSizedDialog extends Dialog {

    private static int cachedWidth = 0;
    private static int cachedHeight;
    private static int cachedMinHeight;
    protected Context context;
    // The same context under the name PayTipDialog uses.
    protected Context activity;

    private final DisplayMetrics displayMetrics;

    public ScreenSizedDialog(Context context) {
        super(context);
        this.context = context;
        this.activity = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        setupWindow();
    }

    // 将dp单位转换为px
    private int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density);
    }

    // 测量最小高度
    private int measureMinHeight() {
        // 通过测量登录布局得到最小高度,并缓存结果
        if (cachedMinHeight <= 0) {
            // measure(0, 0) passes UNSPECIFIED specs, so the inflated login layout reports its
            // natural height without a parent; 30dp is then added as margin.
            @SuppressLint("InflateParams") View rootView = View.inflate(context, ResUtils.id(context, R.layout.hg_sdk_dialog_login), null);
            rootView.measure(0, 0);
            cachedMinHeight = rootView.getMeasuredHeight() + dpToPx(30f);
        }
        return cachedMinHeight;
    }

    // 设置窗口的初始属性
    private void setupWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 获取计算后的对话框高度
    public int getDialogHeight() {
        if (cachedHeight > 0) {
            return cachedHeight;
        }

        // Screens denser than 480dpi shrink the fraction, for example 480/640 = 0.75 at 640dpi,
        // while at 480dpi or below the scale is clamped to 1.
        float scale = 480f / displayMetrics.densityDpi;// 以480dpi为基准计算缩放比例
        // 如果计算出的scale大于1f,我们就使用1f作为缩放比例
        if (scale > 1f) {
            scale = 1f;
        }
        int minEdgePixel = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Example: a 1080x2340 screen at 480dpi (density 3) gives 1080 × 1 × 0.8 = 864px, then the
        // 250dp cap of 750px wins before the layout minimum and the shorter-edge limit are
        // applied.
        cachedHeight = (int) (minEdgePixel * scale * 0.8);

        // 最大不超过250dp
        cachedHeight = Math.min(cachedHeight, dpToPx(250f));

        // 计算实际布局的最小高度
        int layoutMinHeight = measureMinHeight();

        // 设置一个最小值,保证对话框不会过小
        if (cachedHeight < layoutMinHeight) {
            // When the dp cap leaves less room than the login layout needs, the measured layout
            // height wins.
            cachedHeight = layoutMinHeight;
        }

        // 限制最大值不能超过屏幕最短边
        if (cachedHeight > minEdgePixel) {
            // The shorter edge takes priority over the layout minimum, so on a very small screen
            // the dialog can end up shorter than its layout.
            cachedHeight = minEdgePixel;
        }

        return cachedHeight;
    }

    // 获取计算后的对话框宽度
    public int getDialogWidth() {
        if (cachedWidth > 0) {
            return cachedWidth;
        }

        float scale = 480f / displayMetrics.densityDpi;
        // 如果计算出的scale大于1f,就使用1f作为缩放比例
        if (scale > 1f) {
            scale = 1f;
        }

        // 取屏幕长宽中较小的那一边作为基准
        int minEdgePixel = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // 根据基准和缩放比例计算出宽度
        cachedWidth = (int) (minEdgePixel * scale * 0.9);

        // 最大不超过350dp
        cachedWidth = Math.min(cachedWidth, dpToPx(350f));

        // 以布局的最小高度作为宽度下限的参考
        int layoutMinWidth = measureMinHeight();

        // 设置一个最小宽度,保证对话框不过小
        if (cachedWidth < layoutMinWidth) {
            // A width below the measured layout height is raised to 1.1 times that height, and the
            // next check still keeps it within the shorter edge.
            cachedWidth = (int) (layoutMinWidth * 1.1f);
        }

        // 限制最大值不能超过屏幕最短边
        if (cachedWidth > minEdgePixel) {
            cachedWidth = minEdgePixel;
        }

        return cachedWidth;
    }


    @Override
    public void show() {
        // The size is applied only after super.show(), so every show sets the window layout to the
        // cached width and height.
        super.show();
        // 设置对话框的尺寸
        getWindow().setLayout(getDialogWidth(), getDialogHeight());
    }

}
