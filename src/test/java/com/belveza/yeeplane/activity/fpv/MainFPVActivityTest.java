/*
 * Drives MainFPVActivity against the IjkMediaPlayer it creates. That player records the packets
 * the activity sends and lets a test deliver incoming packets, data and errors as if they came
 * from the camera. Before each test the activity is built and the newest live player is taken as
 * its camera. Photos are counted in PreviewActivity's photo folder before and after an action.
 */
package com.belveza.yeeplane.activity.fpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.gosky.activities.PreviewActivity;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainFPVActivityTest {
    private MainFPVActivity fpv;
    /**
     * The player that the activity created in open, set anew before each test.
     */
    private IjkMediaPlayer camera;

    @Before
    public void open() throws Exception {
        // The rotation is a static value and would otherwise carry over from an earlier test's
        // rotation clicks.
        PreviewActivity.videoRotationDegree = 0;
        fpv = Robolectric.buildActivity(MainFPVActivity.class).setup().get();
        // Runs what setup posted before the live players are read.
        idle(0);
        List<IjkMediaPlayer> players = IjkMediaPlayer.getLivePlayers();
        // The last live player is taken to be the one this activity created.
        camera = players.get(players.size() - 1);
        Thread.sleep(200);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int photos() {
        // listFiles returns null while the folder does not exist, and that counts as zero photos.
        File[] files = new File(PreviewActivity.getPhotoDirPath()).listFiles();
        return files == null ? 0 : files.length;
    }

    private void click(int id) {
        fpv.findViewById(id).performClick();
        // idle(0) runs what the click posted without advancing the clock.
        idle(0);
    }

    @Test
    public void playbackHidesTheProgressAndSendsTheStartPacket() {
        assertEquals(View.INVISIBLE, fpv.findViewById(R.id.gosky_progressBar).getVisibility());
        // The first packet the player sent on start must be exactly these five bytes.
        assertArrayEquals(new byte[]{85, 1, 1, 1, (byte) 204}, camera.getSentRtcpRrData().get(0));
        click(R.id.send_data_button);
        List<byte[]> sent = camera.getSentRtcpRrData();
        // Only the latest packet is checked, because the player may have sent others after the
        // first.
        assertArrayEquals(new byte[]{102, -128, -128, -128, -128, 0, 0, -103}, sent.get(sent.size() - 1));
    }

    @Test
    public void takePictureWritesAPhoto() {
        int before = photos();
        click(R.id.take_picture_button);
        assertEquals(before + 1, photos());
        assertEquals("Picture taken", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordToggles() {
        Button record = fpv.findViewById(R.id.record_video_button);
        click(R.id.record_video_button);
        assertTrue(fpv.recording);
        // The button label changes while recording is on.
        assertEquals("停止录像", record.getText().toString());
        click(R.id.record_video_button);
        assertFalse(fpv.recording);
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vrAndRotationChangeTheView() {
        click(R.id.set_vr_mode_button);
        assertTrue(fpv.mVideoView.isVrMode());
        click(R.id.set_video_rotation_button);
        // Each rotation click toggles between 180 and 0, starting from the 0 set in open.
        assertEquals(180, PreviewActivity.videoRotationDegree);
        click(R.id.set_video_rotation_button);
        assertEquals(0, PreviewActivity.videoRotationDegree);
    }

    @Test
    public void hardwarePacketsTakePhotosAndMalformedOnesDoNothing() {
        int before = photos();
        // Each of these two packets differs from the accepted packet below in a single byte, and
        // neither may produce a photo.
        camera.deliverRtcpSrData(new byte[]{0x0F, 0x5A, 0x1E, 0x69, 0x00, 0x08, 0x01});
        camera.deliverRtcpSrData(new byte[]{0x0F, 0x5A, 0x1E, 0x68, 0x00, 0x07, 0x01});
        idle(0);
        assertEquals(before, photos());
        camera.deliverRtcpSrData(new byte[]{0x0F, 0x5A, 0x1E, 0x69, 0x00, 0x07, 0x01});
        idle(0);
        assertEquals(before + 1, photos());
    }

    @Test
    public void receivedLongTogglesRecordingAndNewAllowsTheRotatePacket() {
        camera.deliverReceivedData("LONG".getBytes());
        idle(0);
        assertTrue(fpv.recording);
        camera.deliverReceivedData("LONG".getBytes());
        idle(0);
        assertFalse(fpv.recording);
        // Only the exact payload "NEW" sets isrotate; the longer "NEWS" does not. Neither case
        // needs any looper idling.
        camera.deliverReceivedData("NEWS".getBytes());
        assertFalse(fpv.isrotate);
        camera.deliverReceivedData("NEW".getBytes());
        assertTrue(fpv.isrotate);
    }

    @Test
    public void theViewsPlayersAreTheOnlyOnesAndStopReleasesThem() {
        List<IjkMediaPlayer> before = IjkMediaPlayer.getLivePlayers();
        // A second activity adds exactly one live player. Stopping it releases that player, which
        // leaves the list equal to the earlier snapshot.
        ActivityController<MainFPVActivity> other = Robolectric.buildActivity(MainFPVActivity.class).setup();
        idle(0);
        assertEquals(before.size() + 1, IjkMediaPlayer.getLivePlayers().size());
        other.pause().stop();
        assertEquals(before, IjkMediaPlayer.getLivePlayers());
    }

    @Test
    public void anErrorRestartsTheOtherViewWhichIsThenShown() {
        IjkVideoView first = fpv.mVideoView;
        // After 600 ms the activity has switched mVideoView to the second view, showing it and
        // hiding the first.
        camera.deliverError(-10000, 0);
        idle(600);
        assertSame(fpv.mVideoView2, fpv.mVideoView);
        assertEquals(View.VISIBLE, fpv.mVideoView2.getVisibility());
        assertEquals(View.GONE, first.getVisibility());
    }
}
