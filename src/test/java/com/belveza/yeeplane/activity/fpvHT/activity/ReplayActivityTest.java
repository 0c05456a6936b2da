/*
 * Exercises ReplayActivity against Robolectric's ShadowMediaPlayer. open registers 3000 ms of
 * media info for PATH, so no real file is needed. Each test fires surfaceCreated itself and
 * advances the main looper, after which the prepared player sets the seek bar and the duration.
 * The private fields player, timer and ready are read by reflection to check what a second surface
 * does. settle mixes looper idling with real sleeps, because the progress timer is a
 * java.util.Timer and runs outside the looper.
 */
package com.belveza.yeeplane.activity.fpvHT.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belveza.yeeplane.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {
    private static final String PATH = "/sdcard/HT_UFO/Video/REC_2026-01-01_10-00-00.mp4";

    @Test
    public void playsPausesStopsSeeksAndShares() throws Exception {
        ReplayActivity replay = open();
        SurfaceView screen = replay.findViewById(R.id.screen);
        createSurface(replay);
        idle(100);
        SeekBar seekBar = replay.findViewById(R.id.seekbar);
        // The seek bar's maximum equals the 3000 ms duration, so progress is counted in
        // milliseconds, and 3000 ms shows as /00:00:03.
        assertEquals(3000, seekBar.getMax());
        assertEquals("/00:00:03", ((TextView) replay.findViewById(R.id.duration)).getText().toString());

        View playPause = replay.findViewById(R.id.play_pause);
        // The first press switches to the play icon, so playback is expected to run as soon as the
        // player is prepared. The second press restores the pause icon.
        playPause.performClick();
        assertEquals(R.mipmap.replay_play, shadowOf(((android.widget.ImageView) playPause).getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(R.mipmap.replay_pause, shadowOf(((android.widget.ImageView) playPause).getDrawable()).getCreatedFromResId());

        // The listener is called directly with fromUser true, as a drag would call it. After
        // settling, 2000 ms shows as 00:00:02.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        settle();
        assertEquals("00:00:02", ((TextView) replay.findViewById(R.id.time)).getText().toString());

        // Stop resets the seek bar at once. The time label only reaches 00:00:00 once the timer
        // has run again.
        replay.findViewById(R.id.stop).performClick();
        assertEquals(0, seekBar.getProgress());
        settle();
        assertEquals("00:00:00", ((TextView) replay.findViewById(R.id.time)).getText().toString());

        // Tapping the screen hides both bars with GONE, and a second tap shows the control bar
        // again.
        screen.performClick();
        assertEquals(View.GONE, replay.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.GONE, replay.findViewById(R.id.control_bar).getVisibility());
        screen.performClick();
        assertEquals(View.VISIBLE, replay.findViewById(R.id.control_bar).getVisibility());

        replay.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(replay).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("file://" + PATH, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void aNewSurfaceLetsTheOldPlayerAndTimerGoAndWaitsForTheNewPlayer() throws Exception {
        ReplayActivity replay = open();
        createSurface(replay);
        idle(100);
        MediaPlayer first = (MediaPlayer) field(replay, "player");
        Timer firstTimer = (Timer) field(replay, "timer");
        createSurface(replay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse("not ready before the new player is prepared", (Boolean) field(replay, "ready"));
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException. The catch below is
            // therefore how the test proves the old timer was cancelled.
            firstTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the old timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void leavingBeforeTheSurfaceOrWithAnUnreadableFileIsQuiet() throws Exception {
        // This activity never gets a surface, and pausing, stopping and destroying it must not
        // throw.
        Robolectric.buildActivity(ReplayActivity.class, new Intent().putExtra("path", PATH)).setup().pause().stop().destroy();

        String unreadable = "/sdcard/HT_UFO/Video/REC_unreadable.mp4";
        // With this exception registered, setting the data source throws IOException. Pressing
        // play afterwards must then leave the player not playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("unreadable"));
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, new Intent().putExtra("path", unreadable)).setup().get();
        createSurface(replay);
        idle(100);
        replay.findViewById(R.id.play_pause).performClick();
        assertFalse(((MediaPlayer) field(replay, "player")).isPlaying());
    }

    private static ReplayActivity open() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return Robolectric.buildActivity(ReplayActivity.class, new Intent().putExtra("path", PATH)).setup().get();
    }

    /**
     * Android gives the screen its surface once it shows; Robolectric leaves that to the test.
     */
    private static void createSurface(ReplayActivity replay) {
        SurfaceView screen = replay.findViewById(R.id.screen);
        // Every callback on the fake holder is invoked, so the activity's own callback is reached
        // whatever else is registered.
        for (SurfaceHolder.Callback callback : shadowOf(screen).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(screen.getHolder());
        }
    }

    private static Object field(ReplayActivity replay, String name) throws Exception {
        // Private state is looked up by name, so renaming a field makes this throw
        // NoSuchFieldException.
        Field field = ReplayActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(replay);
    }

    /**
     * Lets the player finish seeking and the progress timer show where it is.
     */
    static void settle() throws InterruptedException {
        // idle(0) runs whatever is due on the main looper without moving its clock, and each sleep
        // gives real time to the timer thread. The final idle picks up what that thread posted.
        for (int i = 0; i < 4; i++) {
            idle(0);
            Thread.sleep(100);
        }
        idle(0);
    }

    static void idle(int ms) {
        // Moves the paused main looper's clock forward by ms and runs the tasks that fall due. The
        // tests call idle(100) after a surface appears so the player's prepare step completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
