/*
 * init must run before play. It loads four sounds into one pool, and play looks each one up by its
 * number.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belveza.yeeplane.R;

/**
 * Short key sounds: 1 trim step, 2 shutter, 3 trim centre, 4 key press.
 */
public class SoundPlayUtils {
    private static SoundPool soundPool;
    /**
     * Index 0 is left unused so that the sound numbers can serve directly as indices.
     */
    private static final int[] soundIds = new int[5];

    public static void init(Context context) {
        // At most 4 sounds play at once.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds[1] = soundPool.load(context, R.raw.trim_step, 1);
        soundIds[2] = soundPool.load(context, R.raw.shutter, 1);
        soundIds[3] = soundPool.load(context, R.raw.trim_center, 1);
        soundIds[4] = soundPool.load(context, R.raw.key, 1);
    }

    public static void play(int sound) {
        // Plays at full volume on both channels, once, at normal rate. A number outside 0..4
        // throws ArrayIndexOutOfBoundsException.
        soundPool.play(soundIds[sound], 1, 1, 0, 0, 1);
    }
}
