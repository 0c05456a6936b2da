/*
 * Drives ArrangeActionActivity under Robolectric. open builds it and takes the newest
 * IjkMediaPlayer as the camera link, and frames reads the 8-byte control frames sent through it
 * since the last read, checking their fixed bytes. Tests press buttons with click, which runs due
 * main-looper work, and use run where background threads must progress too. arrangeList is static
 * and outlives each activity, so open clears it first. sent carries the read position between
 * frames calls, so a bare frames() call discards everything sent before it.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.RecognizerUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.view.JoystickControlView;
import com.belveza.yeeplane.view.SeekBarControlView;
import com.belveza.yeeplane.view.path.TrackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import edu.cmu.pocketsphinx.SpeechRecognizer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ArrangeActionActivityTest {
    private ArrangeActionActivity arrange;
    private IjkMediaPlayer camera;

    private void open() {
        // Cleared before building, as steps left by an earlier test would otherwise count in this
        // one.
        ArrangeActionActivity.arrangeList.clear();
        arrange = Robolectric.buildActivity(ArrangeActionActivity.class).setup().get();
        idle(0);
        List<IjkMediaPlayer> players = IjkMediaPlayer.getLivePlayers();
        // The newest live player is the one this activity created; players from earlier tests come
        // before it in the list.
        camera = players.get(players.size() - 1);
    }

    static void idle(int ms) {
        // Advances the main looper's clock by ms and runs what falls due; 0 runs only what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets the send thread and the step thread run for that long, the main looper with them.
     */
    static void run(int ms) throws InterruptedException {
        // Rounds up to 50 ms ticks, so run(300) is 6 ticks and run(450) is 9, each a real sleep
        // plus the same looper time.
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            idle(50);
        }
    }

    private void click(int id) {
        arrange.findViewById(id).performClick();
        // Runs posted work so toasts and visibility changes are in place before the asserts.
        idle(0);
    }

    /**
     * The 8-byte control frames sent since the last call, each checked for its fixed bytes and XOR.
     */
    private int sent;

    private List<int[]> frames() {
        List<byte[]> all = camera.getSentRtcpRrData();
        List<int[]> frames = new ArrayList<>();
        // Starts at sent, so only frames newer than the previous call are read.
        for (byte[] b : all.subList(sent, all.size())) {
            // Sent data of other lengths is skipped; it is not a control frame.
            if (b.length != 8) continue;
            int[] f = new int[8];
            for (int i = 0; i < 8; i++) f[i] = b[i] & 0xFF;
            assertEquals(0x66, f[0]);
            assertEquals(0x99, f[7]);
            // Byte 6 is the XOR of bytes 1 to 5: for 128, 128, 0, 128, 0 it must be 128.
            assertEquals(f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5], f[6]);
            frames.add(f);
        }
        sent = all.size();
        return frames;
    }

    private static boolean anyFlag(List<int[]> frames, int bit) {
        // Flags are bits of byte 5; true if any frame in the batch has the bit set.
        for (int[] f : frames) if ((f[5] & (1 << bit)) != 0) return true;
        return false;
    }

    @Test
    public void stepsAreAddedSavedCleanedAndLoaded() {
        open();
        click(R.id.btn_take_off);
        click(R.id.btn_forward);
        click(R.id.btn_landing);
        GridView grid = arrange.findViewById(R.id.arrange_gridview);
        // Each button adds one step, so three presses make three cells.
        assertEquals(3, grid.getAdapter().getCount());

        click(R.id.btn_save);
        // Save opens the slot choice; the first slot stores the three steps and shows the success
        // toast.
        click(R.id.tv_custom_one);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_clean);
        assertEquals(0, ArrangeActionActivity.arrangeList.size());
        click(R.id.btn_menu);
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.layout_menubar).getVisibility());
        // Loading slot one brings back all three steps in order, each with its name and the image
        // id as a string.
        click(R.id.tv_custom_one);
        assertEquals(3, ArrangeActionActivity.arrangeList.size());
        assertEquals("forward", ArrangeActionActivity.arrangeList.get(1).getActionName());
        assertEquals(String.valueOf(R.mipmap.aa_forward), ArrangeActionActivity.arrangeList.get(1).getPicAddress());

        click(R.id.btn_menu);
        click(R.id.tv_custom_two);
        // An empty slot shows its own toast and closes the menu bar.
        assertEquals("自定义二还未存储数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, arrange.findViewById(R.id.layout_menubar).getVisibility());
    }

    @Test
    public void eachSlotKeepsItsOwnSteps() {
        open();
        click(R.id.btn_rise);
        click(R.id.btn_save);
        click(R.id.tv_custom_one);
        click(R.id.btn_clean);
        // btn_back adds a step like btn_forward does, so slot two gets two steps while slot one
        // keeps its single rise.
        click(R.id.btn_back);
        click(R.id.btn_back);
        click(R.id.btn_save);
        click(R.id.tv_custom_two);
        click(R.id.btn_menu);
        click(R.id.tv_custom_one);
        assertEquals(1, ArrangeActionActivity.arrangeList.size());
        assertEquals("rise", ArrangeActionActivity.arrangeList.get(0).getActionName());
        click(R.id.btn_menu);
        click(R.id.tv_custom_two);
        assertEquals(2, ArrangeActionActivity.arrangeList.size());
    }

    @Test
    public void startBeforeTheVideoIsRefused() {
        ArrangeActionActivity.arrangeList.clear();
        // Only created and started, never resumed, and no looper work runs, so no video is up yet
        // and start is refused.
        arrange = Robolectric.buildActivity(ArrangeActionActivity.class).create().start().get();
        click(R.id.btn_start_execution);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connect_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWalksTheStepsOnTheSticksAndFlags() throws Exception {
        open();
        click(R.id.btn_take_off);
        click(R.id.btn_forward);
        click(R.id.btn_landing);
        // Throws away the frames sent before the run, so the flags below come from it alone.
        frames();
        click(R.id.btn_start_execution);
        run(5000);
        List<int[]> frames = frames();
        // Bits 0 and 1 must appear, from the take-off and landing steps.
        assertTrue(anyFlag(frames, 0));
        assertTrue(anyFlag(frames, 1));
        boolean forward = false;
        // Byte 2 above 140 is counted as the right stick pushed up by the forward step.
        for (int[] f : frames) forward |= f[2] > 140;
        assertTrue("the forward step pushes the right stick up", forward);
        GridView grid = arrange.findViewById(R.id.arrange_gridview);
        int accent = arrange.getResources().getColor(R.color.colorAccent);
        View last = grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_arrange);
        // After the run, the last cell's image carries the accent colour.
        assertEquals(accent, ((ColorDrawable) last.getBackground()).getColor());
    }

    @Test
    public void oneRunAtATimeAndStopEndsItEarly() throws Exception {
        open();
        click(R.id.btn_forward);
        click(R.id.btn_landing);
        click(R.id.btn_start_execution);
        // mThread is private, so it is read through reflection to compare the run's thread before
        // and after the second press.
        Field runner = ArrangeActionActivity.class.getDeclaredField("mThread");
        runner.setAccessible(true);
        Thread run = (Thread) runner.get(arrange);
        click(R.id.btn_start_execution);
        assertSame("a second start is ignored while the run goes on", run, runner.get(arrange));
        run(2000);
        frames();
        click(R.id.farui_btn_stop);
        // Gives the stopped thread up to 500 ms to end before checking it.
        run.join(500);
        assertFalse("stop ends the run's thread", run.isAlive());
        run(1500);
        List<int[]> frames = frames();
        assertTrue(anyFlag(frames, 2));
        // Bit 2 comes from the stop; bit 1 never appears, so the landing step after forward was
        // cut off.
        assertFalse("the landing step never runs", anyFlag(frames, 1));
    }

    @Test
    public void controlsSendTheSticksAtTheChosenSpeed() throws Exception {
        open();
        run(300);
        // Before farui_btn_off and btn_iscontrolView are pressed, no frame goes out at all.
        assertTrue("nothing is sent while the controls are off", frames().isEmpty());
        click(R.id.farui_btn_off);
        click(R.id.btn_iscontrolView);
        JoystickControlView right = arrange.findViewById(R.id.JoystickControlViewRight);
        // The right stick at its top-right corner gives 166 on both axes at the first speed, and
        // 255 after two speed presses.
        right.move(right.getWidth(), 0);
        run(200);
        List<int[]> frames = frames();
        int[] f = frames.get(frames.size() - 1);
        assertEquals(166, f[1]);
        assertEquals(166, f[2]);
        click(R.id.farui_btn_speed);
        click(R.id.farui_btn_speed);
        right.move(right.getWidth(), 0);
        run(200);
        frames = frames();
        f = frames.get(frames.size() - 1);
        assertEquals(255, f[1]);
        assertEquals(255, f[2]);
    }

    @Test
    public void heldTrimStepsRepeatAndAreSaved() throws Exception {
        // Set before open, so a trim change is written to SaveData as it happens.
        SaveData.setAutoSave(true);
        open();
        SeekBarControlView trim = arrange.findViewById(R.id.sb_right_down);
        int start = trim.getCurrentProgress();
        // Child 2 of the trim's parent is taken as the plus button.
        View plus = ((ViewGroup) trim.getParent()).getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // The plus button is held about 450 ms between down and up; that must repeat the step at
        // least three times.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(450);
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        run(300);
        int held = trim.getCurrentProgress();
        assertTrue("a held plus repeats: " + (held - start), held - start >= 3);
        run(500);
        // A further 500 ms without the button must leave the value unchanged.
        assertEquals("and stops when let go", held, trim.getCurrentProgress());
        assertEquals(held, SaveData.getCsbhLR());
    }

    @Test
    public void modeAndCommandButtonsSetTheirFlags() {
        open();
        // Bit 6 is set from the start; the light button clears it.
        assertEquals(1 << 6, ControlUtil.CONTROL_FLAG & (1 << 6));
        click(R.id.farui_btn_light);
        assertEquals(0, ControlUtil.CONTROL_FLAG & (1 << 6));
        click(R.id.farui_btn_nohead);
        assertEquals(1 << 4, ControlUtil.CONTROL_FLAG & (1 << 4));
        click(R.id.farui_btn_fix);
        assertEquals(1 << 7, ControlUtil.CONTROL_FLAG & 0xFF & (1 << 7));
        click(R.id.farui_btn_up);
        assertEquals(1, ControlUtil.CONTROL_FLAG & 1);
        click(R.id.farui_btn_down);
        // After up then down, the low two bits read 2: bit 1 set, bit 0 clear.
        assertEquals(2, ControlUtil.CONTROL_FLAG & 3);

        click(R.id.farui_btn_flyback);
        // With the throttle stick at the bottom, fly-back leaves bit 5 clear; from the centre it
        // sets it, and a left-stick move clears it again.
        assertEquals("the throttle stick at the bottom refuses fly-back", 0, ControlUtil.CONTROL_FLAG & (1 << 5));
        JoystickControlView left = arrange.findViewById(R.id.JoystickControlViewLeft);
        left.move(left.getCenterX(), left.getCenterY());
        click(R.id.farui_btn_flyback);
        assertEquals(1 << 5, ControlUtil.CONTROL_FLAG & (1 << 5));
        left.move(0, left.getCenterY());
        assertEquals("moving the left stick cancels it", 0, ControlUtil.CONTROL_FLAG & (1 << 5));

        click(R.id.farui_btn_flip);
        JoystickControlView right = arrange.findViewById(R.id.JoystickControlViewRight);
        right.move(right.getWidth(), right.getCenterY());
        // After flip, a right-stick move sets bit 3.
        assertEquals(1 << 3, ControlUtil.CONTROL_FLAG & (1 << 3));

        click(R.id.farui_btn_3d);
        assertTrue(arrange.mVideoView.isVrMode());
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.layout_content3d).getVisibility());
        click(R.id.farui_btn_rotate);
        assertEquals(180, ArrangeActionActivity.videoRotationDegree);
        click(R.id.farui_btn_more);
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.layout_content_second).getVisibility());
        click(R.id.farui_btn_height);
        click(R.id.farui_btn_off);
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.layout_content_bottom).getVisibility());
    }

    @Test
    public void gravityMovesTheRightStick() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The gravity sensor is added before open so the activity can find it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        open();
        click(R.id.farui_btn_gravity);
        assertTrue(arrange.findViewById(R.id.farui_btn_gravity).isSelected());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)).setValues(new float[]{0, 4.9f, 9.8f}).build());
        JoystickControlView right = arrange.findViewById(R.id.JoystickControlViewRight);
        // x gravity 0 keeps the stick at 128, its centre on 0..255; y 4.9 against z 9.8 puts it
        // near 65, within 2.
        assertEquals(128, right.getXValue(0, 255));
        assertEquals(65, right.getYValue(0, 255), 2);
    }

    @Test
    public void pathModeFollowsTheDrawnPath() throws Exception {
        open();
        click(R.id.farui_btn_off);
        click(R.id.btn_iscontrolView);
        click(R.id.farui_btn_path);
        TrackView track = arrange.findViewById(R.id.farui_trackView);
        assertEquals(View.VISIBLE, track.getVisibility());
        long now = SystemClock.uptimeMillis();
        // The down plus 30 moves make a 31-point path near the top-left corner, which maps to
        // about (-1, 1).
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 0; i < 30; i++) {
            track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + i % 2, 5, 0));
        }
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        frames();
        run(300);
        boolean followed = false;
        // Near the top left, byte 1 goes below 100 (left) and byte 2 above 150 (forward) while the
        // point runs.
        for (int[] f : frames()) followed |= f[1] < 100 && f[2] > 150;
        assertTrue("the point at the top left steers left and forward", followed);
    }

    @Test
    public void spokenWordsSteer() throws Exception {
        open();
        Field util = ArrangeActionActivity.class.getDeclaredField("recognizerUtil");
        Field recognizer = RecognizerUtil.class.getDeclaredField("recognizer");
        util.setAccessible(true);
        recognizer.setAccessible(true);
        SpeechRecognizer microphone = null;
        // The recognizer is set later than open, so this polls up to 100 times, about 5 s, until
        // the field is filled.
        for (int i = 0; i < 100 && microphone == null; i++) {
            run(50);
            microphone = (SpeechRecognizer) recognizer.get(util.get(arrange));
        }
        click(R.id.farui_btn_voice);
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.farui_recognizeText).getVisibility());

        Thread.sleep(1100); // the one-second pulses of earlier tests end
        microphone.hear("TAKEOFF");
        // TAKEOFF sets bit 0 and selects the up button, as pressing it would.
        assertEquals(1, ControlUtil.CONTROL_FLAG & 1);
        assertTrue(arrange.findViewById(R.id.farui_btn_up).isSelected());
        microphone.hear("TAKEOFF FORWARD");
        JoystickControlView right = arrange.findViewById(R.id.JoystickControlViewRight);
        // FORWARD pushes the right stick above 200; 3 s of looper time later it is back at the
        // centre, 128.
        assertTrue(right.getYValue(0, 255) > 200);
        idle(3000);
        assertEquals(128, right.getYValue(0, 255));
    }

    @Test
    public void captureAndTheMediaFolder() {
        open();
        click(R.id.farui_btn_takePic);
        assertEquals(arrange.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
        click(R.id.farui_btn_video);
        // The first video press starts recording and shows the timer; the second stops it and
        // hides the timer.
        assertTrue(arrange.recording);
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.farui_tv_recTime).getVisibility());
        assertTrue(arrange.findViewById(R.id.farui_btn_video2).isSelected());
        click(R.id.farui_btn_video);
        assertFalse(arrange.recording);
        assertEquals(View.INVISIBLE, arrange.findViewById(R.id.farui_tv_recTime).getVisibility());

        click(R.id.farui_btn_folder);
        Intent intent = shadowOf(arrange).getNextStartedActivity();
        // The folder button may start other activities first, so intents are skipped until the
        // file picker's.
        while (intent != null && !FileFromPickActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(arrange).getNextStartedActivity();
        }
        assertEquals("fpv", intent.getStringExtra("activityName"));
    }
}
