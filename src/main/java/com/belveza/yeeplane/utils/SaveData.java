/*
 * Each setting maps to a string key through BasePreferences' getValue and setValue, and each
 * getter's second argument is the value used when nothing is stored. The three boolean settings
 * default to false.
 */
package com.belveza.yeeplane.utils;

/**
 * The app settings, kept in the file that MyApp passes to init. A trim is stored as raw bar
 * progress; its default is the middle of the bar, where progress + MIN reads 0.
 */
public class SaveData extends BasePreferences {

    private static final String RING = "ring";
    private static final String AUTO_SAVE = "auto_save";
    private static final String RIGHT_HAND = "right_hand";
    private static final String CSBH_LR = "csbh_lr";
    private static final String CSBH_UD = "csbh_ud";
    private static final String CSBH_SP = "csbh_sp";

    public static boolean getRing() {
        return getValue(RING, false);
    }

    public static void setRing(boolean ring) {
        setValue(RING, ring);
    }

    public static boolean getAutoSave() {
        return getValue(AUTO_SAVE, false);
    }

    public static void setAutoSave(boolean autoSave) {
        setValue(AUTO_SAVE, autoSave);
    }

    public static boolean getRightHand() {
        return getValue(RIGHT_HAND, false);
    }

    public static void setRightHand(boolean rightHand) {
        setValue(RIGHT_HAND, rightHand);
    }

    public static int getCsbhLR() {
        // Negating MIN gives the middle of the bar. For example, with a MIN of -50 the default
        // progress is 50, which reads 50 + MIN = 0.
        return getValue(CSBH_LR, -ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
    }

    /**
     * The progress is stored as given, with no range check.
     */
    public static void setCsbhLR(int progress) {
        setValue(CSBH_LR, progress);
    }

    public static int getCsbhUD() {
        return getValue(CSBH_UD, -ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
    }

    public static void setCsbhUD(int progress) {
        setValue(CSBH_UD, progress);
    }

    public static int getCsbhSP() {
        // This uses the turn trim's range, not the left-right one.
        return getValue(CSBH_SP, -ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
    }

    public static void setCsbhSP(int progress) {
        setValue(CSBH_SP, progress);
    }
}
