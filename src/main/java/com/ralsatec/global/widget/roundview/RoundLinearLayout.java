package com.ralsatec.global.widget.roundview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a rounded background. A plain colour given as android:background in the
 * layout becomes the fill of the rounded shape; without one the layout stays transparent until
 * its delegate is given a colour.
 */
public class RoundLinearLayout extends LinearLayout {
    private final RoundViewDelegate delegate;

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The delegate is created after super() so the view's resources are available for the
        // corner radius.
        delegate = new RoundViewDelegate(this);
        // Only a plain colour is carried over. Any other background is kept until the delegate is
        // given a colour, which then replaces it.
        if (getBackground() instanceof ColorDrawable) {
            delegate.setBackgroundColor(((ColorDrawable) getBackground()).getColor());
        }
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}
