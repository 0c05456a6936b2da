package com.example.yeelens.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Device facts for the camera link, read once at start-up.
 */
public class DeviceUtils {
    public static void init(Context context) {
        Log.d("DeviceUtils", context.getPackageName() + " on " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
    }
}
