/*
 * UdpRecvSocket calls onJpegReceived on its receive thread. Frames are ignored until activate()
 * and while paused. Each accepted frame is counted and kept as lastFrame through use()/free(). It
 * is fed to the encoder while recording, then decoded, checked for a hand when asked, and composed
 * according to the reversed and vrMode flags. The result is posted to the ImageView on the UI
 * thread. The flags are volatile so that setters called on the UI thread are seen by the receive
 * thread. stop() kills the encoder that the constructor started.
 */
package com.belveza.yeeplane.activity.fpvHT.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.udp.UdpRecvSocket;
import com.belveza.yeeplane.activity.fpvHT.util.AviEncoder;
import com.belveza.yeeplane.activity.fpvHT.util.FileUtil;
import com.belveza.yeeplane.activity.fpvHT.util.VideoEncoderListener;

/**
 * Shows the plane's JPEG frames once activated (twice side by side in VR mode, turned when the
 * camera is reversed), counts them for the frame rate, takes photos, and records them through
 * AviEncoder. With hand recognition on, a hand held up to the camera takes a photo.
 */
public class VideoController implements UdpRecvSocket.JpegRecvListener, VideoEncoderListener {

    /**
     * These calls go out only after activate(), so the callback must be set before resume() or
     * pause() is called on an active controller.
     */
    public interface VideoCtrlCallback {
        void videoResume();

        void videoPause();
    }

    /**
     * A hand counts when this share of the frame's centre is skin-toned.
     */
    private static final float HAND_SHARE = 0.6f;
    /**
     * This is the minimum gap between two photos triggered by a hand. It also skips the pixel scan
     * for that long after each one.
     */
    private static final long HAND_PHOTO_INTERVAL_MS = 3000;

    private final Context context;
    private final ImageView videoView;
    private final AviEncoder encoder = new AviEncoder();
    /**
     * Runs on the main thread. A message with what 0 shows the success toast; other messages are
     * ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(context, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private VideoCtrlCallback callback;
    private FpsSupervisor fpsSupervisor;
    private FrameBufferPool.FrameBuffer lastFrame;
    /**
     * Written from the UI side and read on the receive thread, hence volatile.
     */
    private volatile boolean active, paused, reversed, vrMode, handRecognize, recording;
    private long lastHandPhoto;

    public VideoController(Context context) {
        this.context = context;
        // The context must be an Activity whose layout holds fpv_video, or the cast fails or the
        // view is null.
        videoView = (ImageView) ((Activity) context).findViewById(R.id.fpv_video);
        encoder.setVideoEncoderListener(this);
        encoder.start();
    }

    public void setVideoCtrlCallback(VideoCtrlCallback callback) {
        this.callback = callback;
    }

    public void setFpsSupervisor(FpsSupervisor fpsSupervisor) {
        this.fpsSupervisor = fpsSupervisor;
    }

    public void activate() {
        active = true;
    }

    public void resume() {
        paused = false;
        // If the controller is active, callback must already be non-null.
        if (active) callback.videoResume();
    }

    public void pause() {
        paused = true;
        // takeVideo toggles, so this closes the open file before pausing.
        if (recording) takeVideo();
        if (active) callback.videoPause();
    }

    public void stop() {
        encoder.kill();
    }

    public void reversedCamera(boolean reversed) {
        this.reversed = reversed;
        encoder.setReversed(reversed);
    }

    public void enableHandRecognize(boolean enable) {
        handRecognize = enable;
    }

    public void setVRMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    @Override
    public void onJpegReceived(FrameBufferPool.FrameBuffer frame) {
        // Frames that arrive before activate() or during a pause are neither counted, kept nor
        // recorded.
        if (!active || paused) return;
        if (fpsSupervisor != null) fpsSupervisor.addFrame();
        // This pairs with the free() that UdpRecvSocket calls after this method returns. The frame
        // stays held as lastFrame until the next frame frees it.
        frame.use();
        // Shares the monitor with takePhoto, so a photo never reads a frame that is being swapped
        // out and freed.
        synchronized (this) {
            if (lastFrame != null) lastFrame.free();
            lastFrame = frame;
        }
        // The encoder gets the raw JPEG bytes, not the composed bitmap. Its reversal comes from
        // encoder.setReversed.
        if (recording) encoder.feed(frame);

        Bitmap bitmap = BitmapFactory.decodeByteArray(frame.bytes(), 0, frame.size());
        // A frame that will not decode has still been counted, kept and recorded, but it is not
        // shown.
        if (bitmap == null) return;
        // The cheap checks come first, so isHandShown runs only when hand recognition is on and 3
        // s have passed since the last hand photo.
        if (handRecognize && System.currentTimeMillis() - lastHandPhoto > HAND_PHOTO_INTERVAL_MS && isHandShown(bitmap)) {
            lastHandPhoto = System.currentTimeMillis();
            Log.d("VideoController", "hand seen, taking a photo");
            // lastFrame is this same frame, so the photo shows the hand that was seen.
            takePhoto();
        }
        // A fresh bitmap is made for each frame, so the one the view currently shows is never
        // drawn over.
        final Bitmap shown = compose(bitmap);
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.setImageBitmap(shown);
            }
        });
    }

    private Bitmap compose(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        // The rotation is set before drawing, so it applies to both halves in VR mode.
        if (reversed) canvas.rotate(180, width / 2f, height / 2f);
        if (vrMode) {
            // Each half squeezes the whole frame to half width. For example, a 640x480 frame
            // becomes two 320x480 copies.
            canvas.drawBitmap(frame, null, new Rect(0, 0, width / 2, height), null);
            canvas.drawBitmap(frame, null, new Rect(width / 2, 0, width, height), null);
        } else {
            canvas.drawBitmap(frame, 0, 0, null);
        }
        return shown;
    }

    /**
     * Looks at a 16 x 16 grid over the middle half of the frame for skin tones.
     */
    static boolean isHandShown(Bitmap frame) {
        int skin = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                // For a 640 px wide frame, x = 160 + 20·i, which runs from 160 to 460, inside the
                // middle half. y works the same way on the height.
                int x = frame.getWidth() / 4 + frame.getWidth() * i / 32;
                int y = frame.getHeight() / 4 + frame.getHeight() * j / 32;
                int pixel = frame.getPixel(x, y);
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                // A sample counts as skin when it is reddish and bright enough: red above 95,
                // green above 40, blue above 20, red above both others, and red at least 16 more
                // than the smaller of green and blue.
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) skin++;
            }
        }
        // 0.6 × 256 = 153.6, so at least 154 of the 256 samples must be skin.
        return skin >= HAND_SHARE * 256;
    }

    /**
     * Saves the last frame shown; false when none has come yet.
     */
    public synchronized boolean takePhoto() {
        if (lastFrame == null) return false;
        FileUtil.savePhoto(lastFrame, reversed, handler);
        return true;
    }

    /**
     * Starts or stops a recording; returns whether one is going on now.
     */
    public boolean takeVideo() {
        // recording is flipped before the encoder call, so on start the next frame is already fed
        // to the new file.
        if (recording) {
            recording = false;
            encoder.closeFile();
        } else {
            recording = true;
            encoder.openNewFile();
        }
        return recording;
    }

    @Override
    public void onReadyToEncode() {
        Log.d("VideoController", "recording");
    }

    @Override
    public void onEncodingError(int errorType) {
        Log.e("VideoController", "recording failed: " + errorType);
        // Clearing the flag stops feeding frames. The next takeVideo then opens a new file rather
        // than closing one.
        recording = false;
    }

    @Override
    public void onFinishEncoding() {
        Log.d("VideoController", "recording saved");
    }
}
