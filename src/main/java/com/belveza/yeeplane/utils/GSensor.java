/*
 * Turns gravity readings into two stick values from 0 to 255 for the subclass. initSensor picks
 * the gravity sensor, and onResume registers the listener, falling back to the accelerometer. Each
 * event stores x, y and z and calls outXY, which reports raw values through onAcceleration and
 * mapped values through onOrientation. calibrate takes the current tilt as neutral and sets the
 * scale for the mapping.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public abstract class GSensor {
    public abstract void onAcceleration(float x, float y, float z);

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * The last raw reading, written on every sensor event and read by calibrate.
     */
    private float sensor_x, sensor_y, sensor_z;
    /**
     * The neutral tilt from calibrate, subtracted before mapping.
     */
    private float oy = 0, ox = 0;
    private int kx, ky;
    private Context context;
    private float max;
    /**
     * The full-scale range of the mapping: 20 until calibrate sets it to 9.8 or to the measured z.
     */
    private float sensor_max = 20;
    private boolean isOpen;
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            sensor_x = event.values[0];
            sensor_y = event.values[1];
            sensor_z = event.values[2];
            outXY(event.values[0], event.values[1]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void initSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context
                .getSystemService(context.SENSOR_SERVICE);
        // If the device lacks it, onResume falls back to the accelerometer.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        max = sensor_max * 0.25f;
    }

    public boolean calibrate() {
        do {
            // continue jumps to the while(true) test, so the loop spins until an event has stored
            // a nonzero z. The listener must already be registered.
            if (sensor_z == 0)
                continue;

            // Below 7.35, three quarters of 9.8, the device is tilted too far to act as neutral,
            // and nothing is changed.
            if (sensor_z < 9.8f * 0.75f) {
                System.out.println("calibrate err");
                return false;
            }

            oy = sensor_y;
            ox = sensor_x;
            System.out.println("sensor_y=" + sensor_y + ",sensor_x=" + sensor_x);
            // A zero y offset uses 9.8 as the range; otherwise the measured z is used, e.g. 9.5
            // when the device is slightly tilted.
            if (oy == 0) {
                sensor_max = 9.8f;
            } else {
                System.out.println("校准角度nei,sensor_max=" + sensor_max);
                sensor_max = sensor_z;
            }

            System.out.println("oy=" + oy + ",ox=" + ox + ",sensor_max=" + sensor_max);
            break;
        } while (true);
        return true;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void onPause() {
        isOpen = false;
        sensorManager.unregisterListener(listener);
    }

    public void onResume() {
        isOpen = true;
        boolean bo = sensorManager.registerListener(listener, sensor,
                SensorManager.SENSOR_DELAY_FASTEST);
        // registerListener returns false when the sensor is null or cannot be registered, and the
        // accelerometer is tried instead.
        if (!bo) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(listener, sensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
        Log.d("mGSensor", "registerListener=" + bo);
    }

    protected void outXY(float x, float y) {
        // z is always passed as 0 here. Raw values go out before mapping and in every orientation.
        onAcceleration(x, y, 0);
        // In portrait, y drives kx and x drives ky. Orientations other than portrait and landscape
        // produce no onOrientation call.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            float my = y - oy;
            float mx = x - ox + sensor_max / 2;
            kx = make(Math.round(255 - (my + sensor_max / 2) * 255 / sensor_max));
            ky = make(Math.round(255 - mx * 255 / sensor_max));
            onOrientation(kx, ky);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            float mx = x - ox;
            float my = y - oy + sensor_max / 2;
            // With ox=oy=0 and sensor_max 9.8, a level x=0, y=0 gives mx=0 and my=4.9, so
            // kx=round(255-127.5)=128 and ky=round(127.5)=128. x=4.9 gives kx=0, and x=-4.9 gives
            // 255.
            kx = make(Math.round(255 - (mx + sensor_max / 2) * 255 / sensor_max));
            ky = make(Math.round(my * 255 / sensor_max));
            onOrientation(kx, ky);

        }

    }

    public abstract void onOrientation(int ori_x, int ori_y);

    public void onDestory() {
        isOpen = false;
        sensorManager = null;
        sensor = null;
    }

    /**
     * Clamps to 0..255.
     */
    int make(int v) {
        if (v > 255)
            return 255;
        if (v < 0)
            v = 0;
        return v;
    }
}
