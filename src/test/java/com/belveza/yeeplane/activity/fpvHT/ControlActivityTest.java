/*
 * Runs ControlActivity against a real UDP peer on loopback. Plane listens on port 40100, answers
 * the handshake, acknowledges commands, and sends JPEG frames to port 40101 at whatever address
 * last wrote to it. Native graphics mode makes bitmap encoding, decoding and pixel reads real.
 * Because the socket work happens on other threads, run interleaves real sleeps with main-looper
 * time. Each test starts a fresh Plane and ends by tearing the activity down and closing the
 * socket, which also stops the Plane thread.
 */
package com.belveza.yeeplane.activity.fpvHT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.common.ControlUIManager;
import com.belveza.yeeplane.activity.fpvHT.common.GlobalSettings;
import com.belveza.yeeplane.activity.fpvHT.common.PlaneController;
import com.belveza.yeeplane.activity.fpvHT.util.AviDecoder;
import com.belveza.yeeplane.activity.fpvHT.util.FileUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.view.JoystickControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlActivityTest {

    /**
     * A plane on loopback: answers the handshake, acknowledges commands, keeps what it gets.
     */
    static class Plane extends Thread {
        /**
         * Binding happens here, so the constructor throws SocketException when port 40100 is
         * already taken, for example by a Plane that an earlier test left open.
         */
        final DatagramSocket socket = new DatagramSocket(40100, InetAddress.getLoopbackAddress());
        /**
         * Written by the Plane thread and read by the test thread, which is why a copy-on-write
         * list is used.
         */
        final List<byte[]> received = new CopyOnWriteArrayList<>();
        /**
         * Set from each incoming packet and read by send, possibly from the test thread. Replies
         * cannot go out before the app's first packet sets it.
         */
        volatile InetAddress app;

        Plane() throws SocketException {
        }

        @Override
        public void run() {
            // The one buffer is reused, so each command is copied to its exact length before it is
            // stored.
            byte[] buffer = new byte[2048];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    // Blocks until a packet arrives. Closing the socket makes this call throw,
                    // which ends the loop through the catch below.
                    socket.receive(packet);
                    app = packet.getAddress();
                    byte[] command = Arrays.copyOf(buffer, packet.getLength());
                    received.add(command);
                    // Type 0 is the handshake. The reply is 'A', 0xFF and 12, followed by the
                    // 19-byte version text at indexes 3 to 21, for 22 bytes in all.
                    if (command[0] == 0) {
                        byte[] ack = new byte[22];
                        ack[0] = 'A';
                        ack[1] = (byte) 0xFF;
                        ack[2] = 12;
                        System.arraycopy("PLANE-TEST-VERSION1".getBytes(), 0, ack, 3, 19);
                        send(ack);
                    } else if (command[0] != 2) {
                        send(new byte[]{'A', command[1]});
                    }
                }
            } catch (Exception closed) {
            }
        }

        void send(byte[] data) throws Exception {
            socket.send(new DatagramPacket(data, data.length, app, 40101));
        }

        void sendFrame() throws Exception {
            sendFrame(0xFF2050A0);
        }

        void sendFrame(int color) throws Exception {
            Bitmap frame = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A frame is the byte 'J' followed by the JPEG data of an 800 by 600 bitmap filled
            // with one color.
            out.write('J');
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            send(out.toByteArray());
        }

        /**
         * Scans backwards for the newest type-2 packet and drops its 3-byte header, so index 0 of
         * the result is the packet's fourth byte. Returns null when no such packet has arrived.
         */
        byte[] lastControl() {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i)[0] == 2) return Arrays.copyOfRange(received.get(i), 3, received.get(i).length);
            }
            return null;
        }
    }

    private Plane plane;
    private ActivityController<ControlActivity> controller;
    private ControlActivity control;

    @Before
    public void planeAtTheGateway() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // The DHCP gateway is given as the loopback address in DhcpInfo's int form, which is where
        // the Plane listens.
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        plane = new Plane();
        plane.start();
        // The media folders must exist, because the tests call listFiles on them and listFiles
        // returns null for a missing folder.
        FileUtil.checkAndCreateFolder();
    }

    @After
    public void close() {
        // controller is null when a test never opened the activity or already destroyed it itself.
        if (controller != null) controller.pause().stop().destroy();
        plane.socket.close();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        control = controller.get();
        // 500 ms gives the handshake time to finish before the test inspects the result.
        run(500);
    }

    /**
     * Works in 50 ms slices, each a real sleep followed by 50 ms of looper time. run(150) makes
     * three slices, and a value that is not a multiple of 50, such as 120, rounds up to three
     * slices as well.
     */
    static void run(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void click(int id) throws InterruptedException {
        control.findViewById(id).performClick();
        run(150);
    }

    private void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            plane.sendFrame();
            run(100);
        }
    }

    @Test
    public void handshakeThenVersionCameraAndFrames() throws Exception {
        open();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertNotNull("the waiting pop was shown", pop);
        // The waiting dialog must have been shown and then dismissed once the handshake reply
        // arrived.
        assertFalse("and went once the plane answered", pop.isShowing());
        assertEquals(0, plane.received.get(0)[0]);
        boolean cameraOn = false;
        // At least one type-1 packet must carry 1 at index 3.
        for (byte[] c : plane.received) cameraOn |= c[0] == 1 && c[3] == 1;
        assertTrue(cameraOn);

        control.findViewById(R.id.fpv_info).performLongClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The version text comes from bytes 3 to 21 of the handshake reply.
        assertEquals("Ver: PLANE-TEST-VERSION1", shadowOf(info).getMessage().toString());

        frames(2);
        ImageView video = control.findViewById(R.id.fpv_video);
        // The shown bitmap keeps the 800-pixel width of the frame that the Plane sent.
        assertEquals(800, ((android.graphics.drawable.BitmapDrawable) video.getDrawable()).getBitmap().getWidth());
        // Five seconds is the same wait after which the unanswered case shows its failure toast. A
        // null toast here therefore shows that an answered handshake prevents that failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("no failure after the plane answered", null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaneThatNeverAnswersEndsTheWaitWithAToast() throws Exception {
        // With the socket closed before the activity opens, nothing answers, and the Plane thread
        // has already ended.
        plane.socket.close();
        open();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(pop.isShowing());
        assertEquals(control.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlStreamFollowsSticksTrimsModesAndActions() throws Exception {
        open();
        // No control packets flow until the control switch is turned on.
        assertEquals(null, plane.lastControl());
        click(R.id.ctrl_switch);
        run(200);
        byte[] p = plane.lastControl();
        assertEquals(13, p.length);
        // At rest, the first four of the 13 values after the header are 128, 128, 0 and 128.
        assertArrayEquals(new byte[]{(byte) 128, (byte) 128, 0, (byte) 128}, Arrays.copyOf(p, 4));

        JoystickControlView right = control.findViewById(R.id.right_stick);
        // All of the following inputs are applied before the next packet is read, so the asserts
        // check them together. The inputs are the right stick moved to x equal to its width and y
        // 0, one trim step, light, speed and the fourth action.
        right.move(right.getWidth(), 0);
        ViewGroup rollTrim = (ViewGroup) control.findViewById(R.id.roll_trim).getParent();
        rollTrim.getChildAt(2).performClick();
        click(R.id.light);
        click(R.id.speed);
        ((ViewGroup) control.findViewById(R.id.actions)).getChildAt(3).performClick();
        run(200);
        p = plane.lastControl();
        // Masking with 0xFF reads the signed bytes as values from 0 to 255.
        assertEquals(255, p[0] & 0xFF);
        assertEquals(0, p[1] & 0xFF);
        assertEquals(1, p[4]);
        assertEquals(1, p[7]);
        assertEquals(2, p[8] & 2);
        assertEquals(8, p[9] & 8);
        // Byte 12 must be the XOR of bytes 0 to 11. For example, if only bytes 0 and 4 were
        // nonzero, at 255 and 1, it would be 254.
        int check = 0;
        for (int i = 0; i < 12; i++) check ^= p[i];
        assertEquals((byte) check, p[12]);
        // After 1.1 s the action bit must be clear again.
        run(1100);
        assertEquals("an action is a one-second pulse", 0, plane.lastControl()[9] & 8);

        click(R.id.ctrl_switch);
        // The packets received by the end of the click's 150 ms run up to index before - 1, and
        // that last packet must be type 4.
        int before = plane.received.size();
        run(300);
        assertEquals("control off stops the stream and tells the plane", 4, plane.received.get(before - 1)[0]);
    }

    @Test
    public void flipIsArmedThenSentByTheStick() throws Exception {
        open();
        click(R.id.ctrl_switch);
        ((ViewGroup) control.findViewById(R.id.actions)).getChildAt(0).performClick();
        // The first action was armed just above. Moving the stick to its centre x at y 0 then
        // sends 255 at index 11, and resetting the stick returns that value to 128 and unselects
        // the action.
        JoystickControlView right = control.findViewById(R.id.right_stick);
        right.move(right.getCenterX(), 0);
        run(200);
        assertEquals(255, plane.lastControl()[11] & 0xFF);
        right.reset();
        run(200);
        assertEquals(128, plane.lastControl()[11] & 0xFF);
        assertFalse(((ViewGroup) control.findViewById(R.id.actions)).getChildAt(0).isSelected());
    }

    @Test
    public void photoVideoAndTheRemoteCommands() throws Exception {
        // Emptying the folders makes the file counts exact. These listFiles calls depend on the
        // folders made in planeAtTheGateway.
        for (File f : new File(FileUtil.PHOTO_PATH).listFiles()) f.delete();
        for (File f : new File(FileUtil.VIDEO_PATH).listFiles()) f.delete();
        open();
        // A frame must have arrived before a photo can capture it.
        frames(1);
        click(R.id.photo);
        run(500);
        File[] photos = new File(FileUtil.PHOTO_PATH).listFiles();
        assertEquals(1, photos.length);
        // inJustDecodeBounds reads only the size. The photo is 640 by 480 even though the frame
        // was 800 by 600.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getPath(), size);
        assertEquals(640, size.outWidth);
        assertEquals(480, size.outHeight);

        // The Plane's 'C', 2 packet switches recording on, and the same packet sent again switches
        // it off.
        plane.send(new byte[]{'C', 2});
        run(300);
        assertTrue(control.findViewById(R.id.video).isSelected());
        frames(3);
        plane.send(new byte[]{'C', 2});
        run(800);
        assertFalse(control.findViewById(R.id.video).isSelected());
        File[] videos = new File(FileUtil.VIDEO_PATH).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().startsWith("REC_"));
        // AviDecoder gets a null second argument and is only asked for the frame count, which must
        // reach at least two of the three frames sent.
        assertTrue(new AviDecoder(videos[0].getPath(), null).getFrameNum() >= 2);

        Thread.sleep(1000); // photo names have one-second resolution
        // A 'C', 1 packet from the Plane takes a second photo.
        plane.send(new byte[]{'C', 1});
        run(500);
        assertEquals(2, new File(FileUtil.PHOTO_PATH).listFiles().length);
    }

    @Test
    public void aHandHeldUpTakesAPhotoAndVrShowsTheFrameTwice() throws Exception {
        for (File f : new File(FileUtil.PHOTO_PATH).listFiles()) f.delete();
        open();
        // In hand mode, the first color leads to no photo and the second color does. Repeating the
        // second color within 500 ms adds nothing.
        click(R.id.hand);
        plane.sendFrame(0xFF2050A0);
        run(500);
        assertEquals("no hand, no photo", 0, new File(FileUtil.PHOTO_PATH).listFiles().length);
        plane.sendFrame(0xFFE0A080);
        run(500);
        assertEquals(1, new File(FileUtil.PHOTO_PATH).listFiles().length);
        plane.sendFrame(0xFFE0A080);
        run(500);
        assertEquals("at most one photo every few seconds", 1, new File(FileUtil.PHOTO_PATH).listFiles().length);

        click(R.id.vr);
        assertEquals(View.VISIBLE, control.findViewById(R.id.vr_mode_album_left).getVisibility());
        click(R.id.reverse);
        plane.sendFrame(0xFF2050A0);
        run(300);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) control.findViewById(R.id.fpv_video)).getDrawable()).getBitmap();
        // With VR and reverse both on, the pixels at x 200 and x 600 of the shown bitmap must
        // match.
        assertEquals(shown.getPixel(200, 300), shown.getPixel(600, 300));
        // This overload compares the ARGB ints as plain numbers, with 0x080808 as the tolerance on
        // the whole value rather than per channel.
        assertEquals(0xFF2050A0, shown.getPixel(200, 300), 0x080808);
    }

    @Test
    public void theFrameRateSetsTheSendInterval() throws Exception {
        open();
        // The interval is reached through the private fields planeController, controlTask and
        // interval. Renaming any of them breaks this test only at run time.
        Field field = ControlActivity.class.getDeclaredField("planeController");
        field.setAccessible(true);
        PlaneController planeController = (PlaneController) field.get(control);
        Field taskField = PlaneController.class.getDeclaredField("controlTask");
        taskField.setAccessible(true);
        Object task = taskField.get(planeController);
        Field interval = task.getClass().getDeclaredField("interval");
        interval.setAccessible(true);
        // The expected intervals are 40 ms at 20 fps, 20 ms at 1 fps and 30 ms at 6.5 fps.
        planeController.onFpsUpdate(20);
        assertEquals(40, interval.getInt(task));
        planeController.onFpsUpdate(1);
        assertEquals(20, interval.getInt(task));
        planeController.onFpsUpdate(6.5f);
        assertEquals(30, interval.getInt(task));
    }

    @Test
    public void rightHandModeMirrorsTheSticksAndAutoSaveKeepsTheTrims() throws Exception {
        SaveData.setRightHand(true);
        SaveData.setAutoSave(true);
        // The settings are saved before init, so GlobalSettings loads them before the activity
        // reads them.
        GlobalSettings.init(RuntimeEnvironment.getApplication());
        open();
        View left = control.findViewById(R.id.left_stick);
        View right = control.findViewById(R.id.right_stick);
        int[] l = new int[2], r = new int[2];
        left.getLocationOnScreen(l);
        right.getLocationOnScreen(r);
        // The screen x of the left stick view must be greater than that of the right stick view.
        assertTrue("the throttle stick is on the right", l[0] > r[0]);

        ViewGroup yawTrim = (ViewGroup) control.findViewById(R.id.yaw_trim).getParent();
        // Two clicks on the third child raise the yaw trim to 2, which auto-save stores.
        yawTrim.getChildAt(2).performClick();
        yawTrim.getChildAt(2).performClick();
        controller.pause().stop().destroy();
        controller = null;
        // Clearing the static value and reloading shows that the 2 came from storage and not from
        // memory.
        GlobalSettings.yawTrim = 0;
        GlobalSettings.init(RuntimeEnvironment.getApplication());
        assertEquals(2, GlobalSettings.yawTrim);
        open();
        // The seek bar shows the trim offset by TRIM_RANGE, so a trim of 2 reads as TRIM_RANGE +
        // 2.
        assertEquals(ControlUIManager.TRIM_RANGE + 2,
                ((com.belveza.yeeplane.view.SeekBarControlView) control.findViewById(R.id.yaw_trim)).getCurrentProgress());
    }
}
