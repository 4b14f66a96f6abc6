package com.ralsatec.global.widget.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of a LinearLayout holding its label. It paints a rounded background with a
 * border: one pair of colours while enabled (the background turns to the pressed colour while
 * touched) and another pair while disabled. The label, its colour and size come from
 * android:text, android:textColor and android:textSize in the layout, and a plain colour given as
 * android:background is the starting colour of the background and border.
 */
public class FancyButton extends LinearLayout {
    /**
     * Attributes read from the layout, in ascending id order as obtainStyledAttributes requires.
     */
    private static final int[] LABEL_ATTRS = {
            android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};
    /**
     * The dp sizes are turned into pixels with the screen density where they are used.
     */
    private static final float CORNER_RADIUS_DP = 6f;
    private static final float BORDER_WIDTH_DP = 1f;

    private final TextView label;
    private final GradientDrawable shape = new GradientDrawable();
    private int backgroundColor;
    private int borderColor;
    private int focusBackgroundColor;
    private int disableBackgroundColor;
    private int disableBorderColor;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Without being clickable the layout never gets the pressed state, so focusBackgroundColor
        // would never show.
        setClickable(true);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, LABEL_ATTRS);
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX. Without textSize the size is
        // 14 sp, e.g. 28 px at scaledDensity 2.0.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(0, 14 * getResources().getDisplayMetrics().scaledDensity));
        label.setTextColor(typedArray.getColor(1, Color.WHITE));
        // Without android:text the label stays empty.
        label.setText(typedArray.getText(2));
        typedArray.recycle();
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // This must be read before setBackground(shape) replaces the layout's background. A
        // drawable that is not a plain colour, or no background, starts every colour transparent.
        int startColor = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : Color.TRANSPARENT;
        backgroundColor = startColor;
        borderColor = startColor;
        focusBackgroundColor = startColor;
        disableBackgroundColor = startColor;
        disableBorderColor = startColor;
        float density = getResources().getDisplayMetrics().density;
        // At density 3.0 this is an 18 px radius.
        shape.setCornerRadius(CORNER_RADIUS_DP * density);
        setBackground(shape);
        // This is the first call that paints, since every earlier call returned early while label
        // was null.
        updateShape();
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    /**
     * Border colour while enabled.
     */
    public void setBorderColor(int color) {
        borderColor = color;
        updateShape();
    }

    /**
     * Background colour while enabled and not pressed.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateShape();
    }

    /**
     * Background colour while pressed.
     */
    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
        updateShape();
    }

    /**
     * Background colour while disabled.
     */
    public void setDisableBackgroundColor(int color) {
        disableBackgroundColor = color;
        updateShape();
    }

    /**
     * Border colour while disabled.
     */
    public void setDisableBorderColor(int color) {
        disableBorderColor = color;
        updateShape();
    }

    /**
     * Enabling or pressing the button changes its drawable state, so the colours follow here.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateShape();
    }

    /**
     * Called from the super constructor through drawableStateChanged before the label exists;
     * the constructor paints the shape once everything is set.
     */
    private void updateShape() {
        // The check also covers shape, which the field initialiser sets only after super()
        // returns.
        if (label == null) {
            return;
        }
        // The cast truncates: density 1.5 gives a 1 px border, and a density below 1 gives 0.
        int strokeWidth = (int) (BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
        if (!isEnabled()) {
            shape.setColor(disableBackgroundColor);
            shape.setStroke(strokeWidth, disableBorderColor);
        } else {
            shape.setColor(isPressed() ? focusBackgroundColor : backgroundColor);
            shape.setStroke(strokeWidth, borderColor);
        }
    }
}
