/*
 * addFrame counts frames under the object's lock, and a Timer thread started by restart turns the
 * count into a rate each second and hands it to every listener. pause and close cancel that timer.
 */
package com.belveza.yeeplane.activity.fpvHT.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the video frames and tells the listeners the frame rate once a second, while running.
 */
public class FpsSupervisor {

    public interface FpsUpdateListener {
        void onFpsUpdate(float fps);
    }

    private final List<FpsUpdateListener> listeners = new ArrayList<>();
    private Timer timer;
    private int frames;
    private long since;

    public void addListener(FpsUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void addFrame() {
        frames++;
    }

    /**
     * Cancels any earlier timer first, so only one runs; the first report comes one second after
     * this call.
     */
    public synchronized void restart() {
        pause();
        frames = 0;
        since = System.currentTimeMillis();
        timer = new Timer("FpsSupervisor");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                report();
            }
        }, 1000, 1000);
    }

    private void report() {
        float fps;
        synchronized (this) {
            long now = System.currentTimeMillis();
            // Per-second rate over the measured interval, e.g. 30 frames in 1250 ms gives 24;
            // Math.max keeps a zero interval from dividing by zero.
            fps = frames * 1000f / Math.max(1, now - since);
            frames = 0;
            since = now;
        }
        // Listeners run on the timer thread, outside the lock.
        for (FpsUpdateListener listener : listeners) {
            listener.onFpsUpdate(fps);
        }
    }

    public synchronized void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void close() {
        pause();
    }
}
