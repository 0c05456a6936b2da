/*
 * Wires the HT-FPV screen's buttons, sticks and trim bars to a ControlListener, turning each touch
 * into listener calls. The control, VR, reverse, hand and one-key-return toggles live in fields
 * here, while speed, headless, light, altitude hold and the trims live in GlobalSettings' static
 * fields, so they outlast the screen. The sticks report through axes, and the right stick also
 * drives the flip: an armed flip fires on an edge push and ends when the stick comes back near
 * centre. The listener must be set before any touch or onResume, since most paths call it without
 * a null check.
 */
package com.belveza.yeeplane.activity.fpvHT.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.view.JoystickControlView;
import com.belveza.yeeplane.view.SeekBarControlView;

/**
 * The HT-FPV screen's controls. The left stick gives yaw and throttle, the right roll and pitch,
 * each in -1..1 with up positive. Trims run -TRIM_RANGE..TRIM_RANGE. Trims, speed and modes start
 * from GlobalSettings' flight arguments and update them. Action 0 arms a flip, which the next
 * push of the right stick to an edge sends; the other actions are one-second pulses.
 */
public class ControlUIManager implements View.OnClickListener {

    /**
     * Implemented by the screen's owner; onTakePhoto's result is ignored, while onTakeVideo's sets
     * the video button's selection.
     */
    public interface ControlListener {
        void onVideoCtrlChange(boolean pause);

        void onCameraReverseChange(boolean reverse);

        void onHandRecognizeChange(boolean enable);

        void onDirectionPanelChange(float[] direction);

        void onThrottlePanelChange(float[] throttle);

        void onYawTrimChange(int value);

        void onRollTrimChange(int value);

        void onPitchTrimChange(int value);

        void onSpeedChange(int value);

        void onHeadlessModeChange(int value);

        void onVRModeChange(boolean isVRMode);

        void onLightCtrlChange(int value);

        void onAltHoldModeChange(int value);

        void onOneKeyReturnModeChange(int value);

        void onAction(int action);

        void onFlip(int arrow, int flipVal);

        boolean onTakePhoto();

        boolean onTakeVideo();
    }

    /**
     * Trim bars run 0..2*TRIM_RANGE, offset by TRIM_RANGE from the signed trim, e.g. progress 40
     * is trim +8.
     */
    public static final int TRIM_RANGE = 32;
    private static final int ACTION_PULSE_MS = 1000;
    /**
     * Indexed by GlobalSettings.speed, so speed must stay 0..2; speed clicks cycle through these
     * three.
     */
    private static final int[] SPEED_IMAGES = {R.mipmap.btn_three, R.mipmap.btn_six, R.mipmap.btn_ten};

    private final Activity activity;
    private final JoystickControlView leftStick, rightStick;
    private final SeekBarControlView yawTrim, rollTrim, pitchTrim;
    private final ViewGroup actions;
    private ControlListener listener;
    private ProgressDialog waitingPop;
    private boolean controlOn, vrMode, reverse, handRecognize, flipArmed;
    private int oneKeyReturn;
    /**
     * Axis of the flip in progress, 0 roll or 1 pitch, or -1 when none.
     */
    private int flipping = -1;

    /**
     * The context must be the Activity whose already-set layout holds all these ids, or the casts
     * and findViewById calls fail.
     */
    public ControlUIManager(Context context) {
        activity = (Activity) context;
        for (int id : new int[]{R.id.photo, R.id.video, R.id.ctrl_switch, R.id.vr, R.id.reverse, R.id.hand,
                R.id.speed, R.id.headless, R.id.light, R.id.alt_hold, R.id.one_key_return}) {
            activity.findViewById(id).setOnClickListener(this);
        }
        actions = (ViewGroup) activity.findViewById(R.id.actions);
        // Action numbers follow the children's order in the actions group; child 0 is the flip
        // toggle.
        for (int i = 0; i < actions.getChildCount(); i++) {
            final int action = i;
            actions.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick(v, action);
                }
            });
        }

        leftStick = (JoystickControlView) activity.findViewById(R.id.left_stick);
        leftStick.setDirection(false);
        leftStick.setDefaultPosition(2);
        leftStick.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float mX, float mY) {
                // The throttle stick reports its axes straight to the listener, skipped while none
                // is set.
                if (listener != null) listener.onThrottlePanelChange(axes(leftStick));
            }
        });
        rightStick = (JoystickControlView) activity.findViewById(R.id.right_stick);
        rightStick.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float mX, float mY) {
                onDirection(axes(rightStick));
            }
        });

        yawTrim = bindTrim(R.id.yaw_trim);
        rollTrim = bindTrim(R.id.roll_trim);
        pitchTrim = bindTrim(R.id.pitch_trim);
    }

    public void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Reads each axis in -1000..1000 and scales it to -1..1, e.g. 500 becomes 0.5.
     */
    private static float[] axes(JoystickControlView stick) {
        return new float[]{stick.getXValue(-1000, 1000) / 1000f, stick.getYValue(-1000, 1000) / 1000f};
    }

    private void onDirection(float[] direction) {
        if (listener == null) return;
        listener.onDirectionPanelChange(direction);
        float x = Math.abs(direction[0]), y = Math.abs(direction[1]);
        // An armed flip fires on whichever axis is pushed further past 0.8: {0.9, -0.3} gives
        // flipping 0 with 255, {0.1, -0.85} gives flipping 1 with 0. The flip action is then
        // clicked again on the UI thread, which disarms it and sends action 0 once more.
        if (flipArmed && (x > 0.8f || y > 0.8f)) {
            flipping = x >= y ? 0 : 1;
            listener.onFlip(flipping, direction[flipping] > 0 ? 255 : 0);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onActionClick(actions.getChildAt(0), 0);
                }
            });
        } else if (flipping >= 0 && x < 0.2f && y < 0.2f) {
            // Once both axes are back under 0.2, the flip axis returns to 128 and the flip is
            // over, so each flip goes out as one push and one release.
            listener.onFlip(flipping, 128);
            flipping = -1;
        }
    }

    private void onActionClick(final View button, final int action) {
        // Every click reaches the listener first; for action 0, this is the only call per toggle.
        listener.onAction(action);
        if (action == 0) {
            flipArmed = !flipArmed;
            button.setSelected(flipArmed);
            return;
        }
        button.setSelected(true);
        // Other actions send the same action again after ACTION_PULSE_MS; a listener that toggles
        // a bit per call, as PlaneStatus's flip methods do, keeps it set for one second.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setSelected(false);
                listener.onAction(action);
            }
        }, ACTION_PULSE_MS);
    }

    /**
     * The bar's parent holds the minus button at child 0 and the plus button at child 2.
     */
    private SeekBarControlView bindTrim(int id) {
        final SeekBarControlView bar = (SeekBarControlView) activity.findViewById(id);
        bar.setMax(2 * TRIM_RANGE);
        final ViewGroup parent = (ViewGroup) bar.getParent();
        View.OnClickListener step = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works in signed trim units: progress 64 with plus gives 33, clamped to 32;
                // progress 0 with minus gives -33, clamped to -32.
                int value = bar.getCurrentProgress() - TRIM_RANGE + (v == parent.getChildAt(0) ? -1 : 1);
                setTrim(bar, Math.max(-TRIM_RANGE, Math.min(TRIM_RANGE, value)));
            }
        };
        parent.getChildAt(0).setOnClickListener(step);
        parent.getChildAt(2).setOnClickListener(step);
        return bar;
    }

    /**
     * Moves the bar, stores the trim in GlobalSettings and tells the listener; any bar other than
     * yaw or roll counts as pitch.
     */
    private void setTrim(SeekBarControlView bar, int value) {
        bar.setCurrentProgress(value + TRIM_RANGE);
        if (bar == yawTrim) {
            GlobalSettings.yawTrim = value;
            listener.onYawTrimChange(value);
        } else if (bar == rollTrim) {
            GlobalSettings.rollTrim = value;
            listener.onRollTrimChange(value);
        } else {
            GlobalSettings.pitchTrim = value;
            listener.onPitchTrimChange(value);
        }
    }

    /**
     * Shows the flight arguments and hands them to the listener, so the plane starts from them.
     */
    public void onResume() {
        // Each setTrim stores the same value back and resends it. GlobalSettings.speed must be
        // 0..2 here to index SPEED_IMAGES.
        setTrim(yawTrim, GlobalSettings.yawTrim);
        setTrim(rollTrim, GlobalSettings.rollTrim);
        setTrim(pitchTrim, GlobalSettings.pitchTrim);
        ((ImageView) activity.findViewById(R.id.speed)).setImageResource(SPEED_IMAGES[GlobalSettings.speed]);
        listener.onSpeedChange(GlobalSettings.speed);
        activity.findViewById(R.id.headless).setSelected(GlobalSettings.headless == 1);
        listener.onHeadlessModeChange(GlobalSettings.headless);
        activity.findViewById(R.id.light).setSelected(GlobalSettings.light == 1);
        listener.onLightCtrlChange(GlobalSettings.light);
        activity.findViewById(R.id.alt_hold).setSelected(GlobalSettings.altHold == 1);
        // The left stick's can-reset flag follows altitude hold, here and on each altitude-hold
        // click.
        leftStick.setCanReset(GlobalSettings.altHold == 1);
        listener.onAltHoldModeChange(GlobalSettings.altHold);
    }

    /**
     * Lets go of the direction stick, so nothing keeps the plane moving.
     */
    public void onPause() {
        rightStick.reset();
    }

    public void onDestroy() {
        dismissWaitingPop();
    }

    public void showWaitingPop() {
        // Built once and reused; the user can't cancel it, so only dismissWaitingPop closes it.
        if (waitingPop == null) {
            waitingPop = new ProgressDialog(activity);
            waitingPop.setMessage(activity.getString(R.string.please_wait));
            waitingPop.setCancelable(false);
        }
        waitingPop.show();
    }

    public void dismissWaitingPop() {
        if (waitingPop != null && waitingPop.isShowing()) {
            waitingPop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                listener.onTakePhoto();
                break;
            case R.id.video:
                v.setSelected(listener.onTakeVideo());
                break;
            case R.id.ctrl_switch:
                // onVideoCtrlChange gets the inverse: turning control on passes false for pause.
                controlOn = !controlOn;
                v.setSelected(controlOn);
                listener.onVideoCtrlChange(!controlOn);
                break;
            case R.id.vr:
                vrMode = !vrMode;
                v.setSelected(vrMode);
                // The two VR album views show only in VR mode.
                activity.findViewById(R.id.vr_mode_album_left).setVisibility(vrMode ? View.VISIBLE : View.GONE);
                activity.findViewById(R.id.vr_mode_album_right).setVisibility(vrMode ? View.VISIBLE : View.GONE);
                listener.onVRModeChange(vrMode);
                break;
            case R.id.reverse:
                reverse = !reverse;
                v.setSelected(reverse);
                listener.onCameraReverseChange(reverse);
                break;
            case R.id.hand:
                handRecognize = !handRecognize;
                v.setSelected(handRecognize);
                listener.onHandRecognizeChange(handRecognize);
                break;
            case R.id.speed:
                // Cycles 0, 1, 2, 0; e.g. speed 2 becomes (2 + 1) % 3 = 0.
                GlobalSettings.speed = (GlobalSettings.speed + 1) % SPEED_IMAGES.length;
                ((ImageView) v).setImageResource(SPEED_IMAGES[GlobalSettings.speed]);
                listener.onSpeedChange(GlobalSettings.speed);
                break;
            case R.id.headless:
                // Headless, light and altitude hold switch between 0 and 1 by taking 1 minus the
                // value.
                GlobalSettings.headless = 1 - GlobalSettings.headless;
                v.setSelected(GlobalSettings.headless == 1);
                listener.onHeadlessModeChange(GlobalSettings.headless);
                break;
            case R.id.light:
                GlobalSettings.light = 1 - GlobalSettings.light;
                v.setSelected(GlobalSettings.light == 1);
                listener.onLightCtrlChange(GlobalSettings.light);
                break;
            case R.id.alt_hold:
                GlobalSettings.altHold = 1 - GlobalSettings.altHold;
                v.setSelected(GlobalSettings.altHold == 1);
                leftStick.setCanReset(GlobalSettings.altHold == 1);
                listener.onAltHoldModeChange(GlobalSettings.altHold);
                break;
            case R.id.one_key_return:
                // One-key return lives only in this field, so it starts off on each new instance.
                oneKeyReturn = 1 - oneKeyReturn;
                v.setSelected(oneKeyReturn == 1);
                listener.onOneKeyReturnModeChange(oneKeyReturn);
                break;
        }
    }
}
