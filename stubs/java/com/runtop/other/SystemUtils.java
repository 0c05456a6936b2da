package com.runtop.other;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Stand-in for the Runtop camera SDK's system helper (the SDK is not served).
 */
public class SystemUtils {
    /**
     * Scans one file into the media store so that the gallery shows it.
     */
    public static void mediaFrush(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
