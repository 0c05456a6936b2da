package com.belveza.yeeplane.activity.fpvHT.common;

import android.content.Context;

import com.belveza.yeeplane.utils.BasePreferences;
import com.belveza.yeeplane.utils.SaveData;

/**
 * The HT-FPV screen's settings: right-hand mode and auto-save are the app settings that SaveData
 * keeps, and the flight arguments (trims and modes) are loaded by init and stored by
 * saveFlightArguments in the same file.
 */
public class GlobalSettings extends BasePreferences {
    public static int yawTrim, rollTrim, pitchTrim, speed, headless, light, altHold;

    private static final String[] KEYS = {"ht_yaw_trim", "ht_roll_trim", "ht_pitch_trim", "ht_speed",
            "ht_headless", "ht_light", "ht_alt_hold"};

    public static void init(Context context) {
        if (sharePre == null) {
            BasePreferences.init(context, "flydv009");
        }
        int[] values = new int[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = getValue(KEYS[i], 0);
        }
        yawTrim = values[0];
        rollTrim = values[1];
        pitchTrim = values[2];
        speed = values[3];
        headless = values[4];
        light = values[5];
        altHold = values[6];
    }

    public static boolean isRightHandMode() {
        return SaveData.getRightHand();
    }

    public static boolean isAutoSave() {
        return SaveData.getAutoSave();
    }

    public static void saveFlightArguments() {
        int[] values = {yawTrim, rollTrim, pitchTrim, speed, headless, light, altHold};
        for (int i = 0; i < KEYS.length; i++) {
            setValue(KEYS[i], values[i]);
        }
    }
}
