/*
 * Lays out a JustifyTextView 200 px wide with free height. It is drawn on a Canvas that records
 * every string passed to drawText, and the recorded text must equal the input. Any character
 * dropped or repeated across the wrapped lines fails the test, including the leading spaces and
 * first letter. Native graphics mode gives real text measurement, so the line actually wraps.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ralsatec.global.widget.textview.JustifyTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** JustifyTextView draws every character of a text that opens with a two-space indent and wraps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JustifyTextViewTest {

    @Test
    public void anIndentedWrappedLineKeepsItsFirstCharacter() {
        String text = "  Welcome back to the game, your progress is saved on this device";
        JustifyTextView view = new JustifyTextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        // Exactly 200 px wide with no height limit, so the text wraps across several lines.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 200, view.getMeasuredHeight());
        StringBuilder drawn = new StringBuilder();
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // other overloads would be missed.
        view.draw(new Canvas() {
            @Override
            public void drawText(String shown, float x, float y, Paint paint) {
                drawn.append(shown);
            }
        });
        assertEquals(text, drawn.toString());
    }
}
