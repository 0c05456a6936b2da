/*
 * Draws a trim bar: a half-transparent line at mid height, a white tick at the horizontal centre
 * and an amber knob placed at progress over max of the width. The setters store the value and call
 * postInvalidate, so a redraw can be requested from any thread.
 */
package com.belveza.yeeplane.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A trim bar from 0 to max, moved by the minus and plus buttons beside it. The middle is marked.
 */
public class SeekBarControlView extends View {
    private int max = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBarControlView(Context context) {
        super(context);
    }

    public SeekBarControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    public void setCurrentProgress(int progress) {
        // Clamps into 0..max, so with max 100 a value of 130 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    public int getCurrentProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The line is a quarter of the view's height thick, but never thinner than 2 px.
        paint.setStrokeWidth(Math.max(2, getHeight() / 4f));
        paint.setColor(Color.argb(128, 255, 255, 255));
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        paint.setColor(Color.rgb(255, 179, 0));
        // When max is 0 the knob sits at the left edge instead of dividing by zero; otherwise
        // width 200, progress 50 and max 100 give x 100, on the centre tick.
        float x = max == 0 ? 0 : getWidth() * progress / (float) max;
        canvas.drawCircle(x, y, getHeight() / 2f, paint);
    }
}
