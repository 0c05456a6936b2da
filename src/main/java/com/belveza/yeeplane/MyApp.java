/*
 * Application entry point that prepares shared helpers before any screen runs. In onCreate,
 * SaveData, DeviceUtils and GlobalSettings receive the application context, the OpenCV native
 * libraries are loaded, a StrictMode VM policy is installed, the lifecycle observer is attached to
 * the whole process, and LogService is started. The observer is created in the constructor so it
 * already exists when onCreate registers it.
 */
package com.belveza.yeeplane;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.UFOApp;
import com.example.yeelens.network.DeviceUtils;
import com.belveza.yeeplane.activity.fpv.gosky.application.GoLifecycleObserver;
import com.belveza.yeeplane.activity.fpvHT.common.GlobalSettings;
import com.belveza.yeeplane.logcat.LogService;
import com.belveza.yeeplane.utils.SaveData;

import org.opencv.android.OpenCVLoader;

public class MyApp extends UFOApp {
    private GoLifecycleObserver lifecycleListener;
    public MyApp() {
        lifecycleListener = new GoLifecycleObserver();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SaveData.init(this, "flydv009");
        DeviceUtils.init(this);
        GlobalSettings.init(this);

        // initDebug returns true when the bundled OpenCV native libraries load; on failure nothing
        // is logged and startup continues.
        if (OpenCVLoader.initDebug()) {
            Log.i("CV", "Open CV Libraries loaded...");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // Registering with ProcessLifecycleOwner gives the observer foreground and background
        // events for the app as a whole, not for each activity.
        setupLifecycleListener();
        startService(new Intent(this, LogService.class));

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    private void setupLifecycleListener() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
    }

}
