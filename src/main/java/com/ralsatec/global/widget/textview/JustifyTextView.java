/*
 * Draws the view's text itself so that wrapped lines fill the full measured width. onDraw walks
 * the lines of getLayout(), moving a shared baseline mLineY down by a spacing taken from the font
 * metrics. A soft-wrapped line that is not the last goes to drawJustifiedLine, which spreads the
 * spare width as equal gaps between characters. Any other line is drawn as-is. drawJustifiedLine
 * relies on mLineY and mViewWidth, which onDraw sets first.
 */
package com.ralsatec.global.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

    private int mLineY;
    private int mViewWidth;

    public JustifyTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public JustifyTextView(Context context) {
        super(context);
    }

    /**
     * Characters are drawn one at a time. A leading pair of spaces, or of ideographic spaces, is
     * drawn as one block at its natural width and is not stretched.
     */
    private void drawJustifiedLine(Canvas canvas, int lineIndex, String line, float bounds) {
        float x = 0;
        String tempLine = line;

        if (isIndented(lineIndex, line)) {
            canvas.drawText("  ", 0, mLineY, getPaint());
            x = x + StaticLayout.getDesiredWidth("  ", getPaint());
            tempLine = tempLine.substring(2);
        }

        int n = tempLine.length() - 1;
        int startIndex = 0;
        if (tempLine.length() > 2 && tempLine.charAt(0) == '\u3000' && tempLine.charAt(1) == '\u3000') {
            startIndex = 2;
            String start = tempLine.substring(0, 2);
            float w = StaticLayout.getDesiredWidth(start, getPaint());
            canvas.drawText(start, x, mLineY, getPaint());
            x = x + w;
        }

        float d = (float) (mViewWidth - bounds) / n;
        for (int i = startIndex; i < tempLine.length(); i++) {
            String c = String.valueOf(tempLine.charAt(i));
            float wCell = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, mLineY, getPaint());
            x += wCell + d;
        }
    }

    private boolean isIndented(int lineIndex, String line) {
        return (line.length() > 3
                && line.charAt(0) == ' '
                && line.charAt(1) == ' ');
    }

    /**
     * True for a non-empty line that does not end in a newline, meaning the layout broke it to fit
     * the width.
     */
    private boolean isSoftWrapped(String line) {
        return line != null
                && line.length() != 0
                && line.charAt(line.length() - 1) != '\n';
    }

    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        mViewWidth = getMeasuredWidth();

        String text = getText().toString();
        mLineY = (int) (0 + getTextSize());

        Layout layout = getLayout();
        if (layout == null)
            return;

        // 获取行距
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Baseline step is the font height (descent minus ascent, rounded up) times the spacing
        // multiplier plus the extra spacing. For example, 20 × 1.0 + 4 = 24.
        int lineSpacing = (int) (layout.getSpacingMultiplier() * textHeight + layout.getSpacingAdd());

        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);

            float linebounds = StaticLayout.getDesiredWidth(text, start, end, getPaint());
            String line = text.substring(start, end);

            // The last line and lines ending a paragraph stay left-aligned and unstretched.
            if (i < layout.getLineCount() - 1 && isSoftWrapped(line)) {
                drawJustifiedLine(canvas, start, line, linebounds);
            } else {
                canvas.drawText(line, 0, mLineY, paint);
            }
            mLineY += lineSpacing;
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
