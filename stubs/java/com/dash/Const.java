package com.dash;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the camera SDK's path constants (not served): the phone's record and snapshot
 * folders under external storage, HT_UFO/Video and HT_UFO/Photo until a screen names others.
 */
public class Const {
    public static String PHONE_RECORD_PATH;
    public static String PHONE_SNAPSHOT_PATH;

    static {
        setFileFolder("HT_UFO", "Video", "Photo");
    }

    public static void setFileFolder(String root, String video, String photo) {
        String base = Environment.getExternalStorageDirectory().getPath() + File.separator + root;
        PHONE_RECORD_PATH = base + File.separator + video;
        PHONE_SNAPSHOT_PATH = base + File.separator + photo;
    }
}
