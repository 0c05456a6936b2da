package com.belveza.yeeplane.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A stick whose knob moves over the whole view. A direction stick (the default) springs back to
 * the centre when released. A throttle stick (setDirection(false)) springs back only sideways,
 * unless setCanReset(true), and reset() puts it at its default position while it cannot reset.
 * Values read up as max: the top edge gives max, the bottom edge min.
 */
public class JoystickControlView extends View {

    public interface OnMoveChangeListener {
        void onMoveChange(float mX, float mY);
    }

    /**
     * True while a finger is on the stick.
     */
    public boolean isTouch;

    private boolean direction = true;
    private boolean canReset;
    private boolean canTouch = true;
    private int defaultPosition;
    private float positionX = -1, positionY = -1;
    private OnMoveChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JoystickControlView(Context context) {
        super(context);
    }

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public void setCanReset(boolean canReset) {
        this.canReset = canReset;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * 2 puts the knob at the bottom centre (throttle at zero); anything else at the centre. The
     * knob goes there now.
     */
    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
        moveToDefault();
    }

    public void setOnMoveChangeListener(OnMoveChangeListener listener) {
        this.listener = listener;
    }

    public float getCenterX() {
        return getWidth() / 2f;
    }

    public float getCenterY() {
        return getHeight() / 2f;
    }

    public float getPositionX() {
        return positionX < 0 ? getCenterX() : positionX;
    }

    public float getPositionY() {
        return positionY < 0 ? getCenterY() : positionY;
    }

    /**
     * Moves the knob to a point of the view, kept inside it. Safe off the UI thread.
     */
    public void move(float x, float y) {
        place(x, y);
        if (listener != null) {
            listener.onMoveChange(positionX, positionY);
        }
    }

    private void place(float x, float y) {
        positionX = Math.max(0, Math.min(getWidth(), x));
        positionY = Math.max(0, Math.min(getHeight(), y));
        postInvalidate();
    }

    public void reset() {
        if (direction || canReset) {
            move(getCenterX(), getCenterY());
        } else {
            moveToDefault();
        }
    }

    /**
     * Places the knob without telling the listener.
     */
    private void moveToDefault() {
        place(getCenterX(), defaultPosition == 2 ? getHeight() : getCenterY());
    }

    public int getXValue(int min, int max) {
        if (getWidth() == 0) return Math.round((min + max) / 2f);
        return Math.round(min + (max - min) * getPositionX() / getWidth());
    }

    public int getYValue(int min, int max) {
        if (getHeight() == 0) return Math.round((min + max) / 2f);
        return Math.round(max - (max - min) * getPositionY() / getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouch = true;
                move(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                if (direction || canReset) {
                    reset();
                } else {
                    move(getCenterX(), getPositionY());
                }
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            moveToDefault();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.argb(96, 255, 255, 255));
        canvas.drawCircle(getCenterX(), getCenterY(), radius, paint);
        paint.setColor(isTouch ? Color.rgb(255, 179, 0) : Color.rgb(21, 101, 192));
        canvas.drawCircle(getPositionX(), getPositionY(), radius / 3, paint);
    }
}
