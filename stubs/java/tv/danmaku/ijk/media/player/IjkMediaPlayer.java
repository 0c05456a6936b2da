package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FPV camera's player and link (the public build is not served and needs native
 * code; the camera is a device). It connects nowhere: a prepared player reports prepared at once
 * and shows a plain test card. It keeps and logs each packet sent to the camera, writes the
 * files that take-picture and record name, and reports the result codes the real one does.
 * A caller plays the camera with deliverRtcpSrData, deliverReceivedData and deliverError.
 */
public class IjkMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    public interface EventListener {
        void onPrepared();

        void onError(int what, int extra);

        void onCompletion();

        void onRtcpSrData(byte[] data);

        void onReceivedData(byte[] data);

        void onTookPicture(int resultCode, String filePath);

        void onRecordVideo(int resultCode, String filePath);
    }

    private static final List<IjkMediaPlayer> livePlayers = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> sentRtcpRrData = new ArrayList<>();
    private EventListener listener;
    private String dataSource;
    private String recordPath;
    private Bitmap frame;

    public static void loadLibrariesOnce(Object libLoader) {
        Log.d(TAG, "no native libraries to load");
    }

    public static void native_profileBegin(String libName) {
        Log.d(TAG, "profile begin " + libName);
    }

    public static void native_profileEnd() {
        Log.d(TAG, "profile end");
    }

    /**
     * The players made and not yet released, oldest first.
     */
    public static synchronized List<IjkMediaPlayer> getLivePlayers() {
        return new ArrayList<>(livePlayers);
    }

    public IjkMediaPlayer() {
        synchronized (IjkMediaPlayer.class) {
            livePlayers.add(this);
        }
    }

    public void setOption(int category, String name, long value) {
        Log.d(TAG, "option " + category + ":" + name + "=" + value);
    }

    public void setOption(int category, String name, String value) {
        Log.d(TAG, "option " + category + ":" + name + "=" + value);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        Log.d(TAG, "prepared " + dataSource + " (no camera is reached)");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPrepared();
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void release() {
        synchronized (IjkMediaPlayer.class) {
            livePlayers.remove(this);
        }
        listener = null;
    }

    /**
     * A plain test card: grey with a blue mark at the top left, so turns and VR show.
     */
    public Bitmap getCurrentFrame() {
        if (frame == null) {
            frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.DKGRAY);
            Paint paint = new Paint();
            paint.setColor(Color.rgb(21, 101, 192));
            canvas.drawRect(0, 0, 80, 60, paint);
        }
        return frame;
    }

    public void sendRtcpRrData(byte[] data) {
        synchronized (sentRtcpRrData) {
            sentRtcpRrData.add(data.clone());
        }
        Log.d(TAG, "sent RTCP RR data " + java.util.Arrays.toString(data));
    }

    public List<byte[]> getSentRtcpRrData() {
        synchronized (sentRtcpRrData) {
            return new ArrayList<>(sentRtcpRrData);
        }
    }

    /**
     * Writes <dir>/<name>.jpg from the current frame and reports 1 with its path, or -1.
     */
    public void takePicture(String dir, String name, int width, int height, int count) {
        String path = new File(dir, name + ".jpg").getPath();
        int result = 1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            getCurrentFrame().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            result = -1;
        }
        report(true, result, path);
    }

    /**
     * Creates <dir>/<name> and reports 0, or -1 when it cannot be made.
     */
    public void startRecordVideo(String dir, String name, int width, int height) {
        File file = new File(dir, name);
        try {
            new FileOutputStream(file).close();
            recordPath = file.getPath();
            report(false, 0, recordPath);
        } catch (IOException e) {
            report(false, -1, file.getPath());
        }
    }

    /**
     * Reports 1 with the recorded file's path.
     */
    public void stopRecordVideo() {
        report(false, 1, recordPath);
        recordPath = null;
    }

    private void report(final boolean picture, final int code, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (picture) listener.onTookPicture(code, path);
                else listener.onRecordVideo(code, path);
            }
        });
    }

    public void deliverRtcpSrData(byte[] data) {
        if (listener != null) listener.onRtcpSrData(data);
    }

    public void deliverReceivedData(byte[] data) {
        if (listener != null) listener.onReceivedData(data);
    }

    public void deliverError(int what, int extra) {
        if (listener != null) listener.onError(what, extra);
    }
}
