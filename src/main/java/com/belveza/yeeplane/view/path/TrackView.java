/*
 * Records touch positions as a path, then replays them with a task posted every 20 ms that
 * advances index through the stored points. index is the shared state: -1 means idle, and any
 * other value picks the point that getCurrentTouchPoint converts and onDraw marks. A new
 * touch-down calls reset, which cancels any pending step, so only one replay runs at a time.
 */
package com.belveza.yeeplane.view.path;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The finger draws a path; when it lifts, a point runs along the path, speed level points per
 * step of 20 ms. The current point is read relative to the centre in -1..1, right and up
 * positive, and is the centre while the point is not moving.
 */
public class TrackView extends View {
    private static final int STEP_MS = 20;

    private final List<PointF> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int speedLevel = 1;
    /**
     * Volatile, so a read from another thread sees the latest step; -1 means no run is going.
     */
    private volatile int index = -1;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (index < 0) return;
            // With 31 points, speed 1 ends the run after 31 steps, about 620 ms; speed 3 ends it
            // after 11 steps, when index reaches 33.
            index += speedLevel;
            if (index >= points.size()) {
                index = -1;
            } else {
                postDelayed(this, STEP_MS);
            }
            // Also redraws on the last step, so the marker disappears once index is back at -1.
            invalidate();
        }
    };

    public TrackView(Context context) {
        super(context);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = Math.max(1, speedLevel);
    }

    public boolean isMove() {
        return index >= 0;
    }

    public PointF getCurrentTouchPoint() {
        // Reads index once, so the range check and the get use the same value even if a step
        // changes it in between.
        int i = index;
        if (i < 0 || i >= points.size() || getWidth() == 0 || getHeight() == 0) {
            return new PointF(0, 0);
        }
        PointF p = points.get(i);
        // Maps pixels to -1..1 with y flipped: in a 400×200 view the point (100, 50) gives (-0.5,
        // 0.5).
        return new PointF(p.x * 2 / getWidth() - 1, 1 - p.y * 2 / getHeight());
    }

    public void reset() {
        removeCallbacks(stepRunnable);
        index = -1;
        points.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break here: after reset, the down position falls through and becomes the
                // first point of the new path.
                reset();
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(event.getX(), event.getY()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!points.isEmpty()) {
                    // Replay begins at the first point only after the finger lifts; an empty path
                    // starts nothing.
                    index = 0;
                    postDelayed(stepRunnable, STEP_MS);
                }
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.isEmpty()) return;
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
        int i = index;
        if (i >= 0 && i < points.size()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(255, 179, 0));
            canvas.drawCircle(points.get(i).x, points.get(i).y, 12, paint);
        }
    }
}
