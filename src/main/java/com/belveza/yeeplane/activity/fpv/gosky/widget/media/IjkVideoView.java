/*
 * Draws the camera's live picture on a plain View and relays the stream player's events to one
 * listener per kind. Render settings, options and the path are only stored until start, which
 * builds one IjkMediaPlayer from them and prepares it asynchronously; later calls reuse that
 * player until release drops it. The player calls back into this view as its EventListener, and
 * each callback is forwarded with this view attached when a listener for it is set. onDraw pulls
 * the player's current frame and paints it once, or twice side by side, turned by the stored
 * rotation.
 */
package com.belveza.yeeplane.activity.fpv.gosky.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Shows the FPV camera's stream and passes the camera's link through. setVideoPath only keeps
 * the path; start opens the player, which reports prepared, errors and the camera's data to the
 * listeners. VR mode shows the picture twice side by side, and the rotation turns it.
 */
public class IjkVideoView extends View implements IjkMediaPlayer.EventListener {

    /**
     * Each setter below keeps a single listener of its kind, and setting another replaces it.
     */
    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView videoView);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView videoView, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView videoView);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView videoView, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView videoView, int resultCode, String filePath);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView videoView, int resultCode, String filePath);
        }
    }

    private IVideoView.OnPreparedListener onPreparedListener;
    private IVideoView.OnErrorListener onErrorListener;
    private IVideoView.OnCompletionListener onCompletionListener;
    private IVideoView.OnReceivedRtcpSrDataListener onReceivedRtcpSrDataListener;
    private IVideoView.OnReceivedDataListener onReceivedDataListener;
    private IVideoView.OnTookPictureListener onTookPictureListener;
    private IVideoView.OnRecordVideoListener onRecordVideoListener;

    private IjkMediaPlayer player;
    /**
     * Each entry is {category, name, value}, in the order setOption was called; nothing clears
     * them, so every player that start builds gets all of them.
     */
    private final List<Object[]> options = new ArrayList<>();
    private String videoPath;
    private int render;
    private int aspectRatio;
    private int rtpJpegParsePacketMethod;
    private boolean vrMode;
    private int rotation;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
        onReceivedRtcpSrDataListener = l;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
        onReceivedDataListener = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        onTookPictureListener = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        onRecordVideoListener = l;
    }

    /**
     * These three are handed to the player when start opens it.
     */
    public void setRender(int render) {
        this.render = render;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setRtpJpegParsePacketMethod(int method) {
        rtpJpegParsePacketMethod = method;
    }

    /**
     * Kept, and handed with the three above to each player that start opens.
     */
    public void setOption(int category, String name, Object value) {
        options.add(new Object[]{category, name, value});
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * The first call, or the first after release, builds and configures the player; later calls
     * only call start on the existing one, so settings and a path changed in between don't reach
     * it. player.start runs right after prepareAsync returns, without waiting for onPrepared.
     */
    public void start() {
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "render", render);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "aspect-ratio", aspectRatio);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rtp-jpeg-parse-packet-method", rtpJpegParsePacketMethod);
            for (Object[] option : options) {
                // String values go to the String overload; any other value must be a Number and
                // goes as a long, e.g. Integer 1 becomes 1L, while anything else throws
                // ClassCastException here. The category must be an Integer to unbox.
                if (option[2] instanceof String) player.setOption((int) option[0], (String) option[1], (String) option[2]);
                else player.setOption((int) option[0], (String) option[1], ((Number) option[2]).longValue());
            }
            player.setEventListener(this);
            player.setDataSource(videoPath);
            player.prepareAsync();
        }
        player.start();
    }

    /**
     * Stops the player but keeps it, so a following start calls start on that player instead of
     * building a new one.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Drops the player so the next start builds a fresh one from the stored settings; with no
     * player, the repaint leaves the view black.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        invalidate();
    }

    /**
     * No background service plays the stream, so leaving the screen always stops it.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Pauses rather than stops, so the same player can be started again.
     */
    public void enterBackground() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopBackgroundPlay() {
        enterBackground();
    }

    public boolean isVrMode() {
        return vrMode;
    }

    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
        invalidate();
    }

    /**
     * Degrees, applied around the view's centre in onDraw; only stored here, then redrawn.
     */
    public void setVideoRotation(int degree) {
        rotation = degree;
        invalidate();
    }

    public void sendRtcpRrData(byte[] data) {
        if (player != null) {
            player.sendRtcpRrData(data);
        }
    }

    /**
     * Throws IOException when no player exists; otherwise the result arrives later through
     * onTookPicture with a result code and the file path.
     */
    public void takePicture(String path, String fileName, int width, int height, int count) throws IOException {
        if (player == null) {
            throw new IOException("not playing");
        }
        player.takePicture(path, fileName, width, height, count);
    }

    public void startRecordVideo(String path, String fileName, int width, int height) throws IOException {
        if (player == null) {
            throw new IOException("not playing");
        }
        player.startRecordVideo(path, fileName, width, height);
    }

    public void stopRecordVideo() {
        if (player != null) {
            player.stopRecordVideo();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Black first, so the view is black when there is no frame and wherever a rotated frame
        // doesn't cover it.
        canvas.drawColor(Color.BLACK);
        Bitmap frame = player == null ? null : player.getCurrentFrame();
        if (frame == null) return;
        canvas.save();
        // The rotation turns the whole canvas about the view's centre, so both VR halves turn
        // together; restore keeps it out of later drawing.
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        if (vrMode) {
            // Each half gets the whole frame scaled into it, e.g. a 1920 by 1080 view gets two 960
            // by 1080 copies; an odd width leaves the right half one pixel wider.
            int half = getWidth() / 2;
            canvas.drawBitmap(frame, null, new Rect(0, 0, half, getHeight()), null);
            canvas.drawBitmap(frame, null, new Rect(half, 0, getWidth(), getHeight()), null);
        } else {
            // The frame is stretched to the view's size, with no aspect correction.
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.restore();
    }

    @Override
    public void onPrepared() {
        // Repaints before telling the listener, so onDraw can pick up the first frame.
        invalidate();
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
    }

    @Override
    public void onError(int what, int extra) {
        // The boolean the listener returns is not used.
        if (onErrorListener != null) onErrorListener.onError(this, what, extra);
    }

    @Override
    public void onCompletion() {
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    /**
     * The data callbacks below hand the player's byte arrays on as they are, with this view as the
     * source.
     */
    @Override
    public void onRtcpSrData(byte[] data) {
        if (onReceivedRtcpSrDataListener != null) onReceivedRtcpSrDataListener.onReceivedRtcpSrData(this, data);
    }

    @Override
    public void onReceivedData(byte[] data) {
        if (onReceivedDataListener != null) onReceivedDataListener.onReceivedData(this, data);
    }

    @Override
    public void onTookPicture(int resultCode, String filePath) {
        if (onTookPictureListener != null) onTookPictureListener.onTookPicture(this, resultCode, filePath);
    }

    @Override
    public void onRecordVideo(int resultCode, String filePath) {
        if (onRecordVideoListener != null) onRecordVideoListener.onRecordVideo(this, resultCode, filePath);
    }
}
