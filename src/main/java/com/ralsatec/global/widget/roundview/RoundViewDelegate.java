package com.ralsatec.global.widget.roundview;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Paints the rounded background of its view. The fill colour can be changed at any time and the
 * view is redrawn with it.
 */
public class RoundViewDelegate {
    private static final float CORNER_RADIUS_DP = 8f;

    private final View view;
    private final GradientDrawable background = new GradientDrawable();

    public RoundViewDelegate(View view) {
        this.view = view;
        // The radius is fixed at construction: 8 dp is 24 px at density 3.0.
        background.setCornerRadius(CORNER_RADIUS_DP * view.getResources().getDisplayMetrics().density);
    }

    public void setBackgroundColor(int color) {
        background.setColor(color);
        // Setting the same drawable again on every call makes the view show the new fill. The
        // first call replaces whatever background the view had.
        view.setBackground(background);
    }
}
