package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belveza.yeeplane.activity.fpvHT.util.AviDecoder;

import java.io.IOException;

/**
 * Replacement for FFmpegMediaMetadataRetriever, whose served AAR needs native code that does not
 * load on this JVM. It reads the AVI files that AviEncoder writes, through the app's AviDecoder,
 * and refuses other files, as the real one does, with IllegalArgumentException.
 */
public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";

    private AviDecoder decoder;

    public void setDataSource(String path) {
        try {
            decoder = new AviDecoder(path, null);
        } catch (IOException e) {
            decoder = null;
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void release() {
        decoder = null;
    }

    /**
     * The duration in milliseconds, as text.
     */
    public String extractMetadata(String key) {
        if (decoder == null || !METADATA_KEY_DURATION.equals(key)) return null;
        return String.valueOf(decoder.getDuration());
    }

    /**
     * The first frame.
     */
    public Bitmap getFrameAtTime() {
        if (decoder == null) return null;
        try {
            byte[] frame = decoder.getFrame(0);
            return BitmapFactory.decodeByteArray(frame, 0, frame.length);
        } catch (IOException e) {
            return null;
        }
    }
}
