package com.belveza.yeeplane.activity.fpvHT.common;

/**
 * What the control stream tells the plane. getBytes gives the type-2 payload: roll, pitch,
 * throttle, yaw (0..255, 128 centre), roll, pitch and yaw trims (signed), speed level, the mode
 * bits (0 headless, 1 light, 2 altitude hold, 3 one-key return), the action bits (0 one-key
 * flip, 1 one-key return, 2 pre-turn, 3 take off, 4 land, 5 stop, 6 adjust, 7 once), the flip
 * on the roll and on the pitch axis (128 none), and the XOR of all those bytes.
 */
public class PlaneStatus {
    private int roll = 128, pitch = 128, throttle, yaw = 128;
    private int rollTrim, pitchTrim, yawTrim, speed;
    private int modes, actions;
    private final int[] flip = {128, 128};

    public synchronized void setRoll(int roll) {
        this.roll = roll;
    }

    public synchronized void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public synchronized void setThrottle(int throttle) {
        this.throttle = throttle;
    }

    public synchronized void setYaw(int yaw) {
        this.yaw = yaw;
    }

    public synchronized void setRollTrim(int rollTrim) {
        this.rollTrim = rollTrim;
    }

    public synchronized void setPitchTrim(int pitchTrim) {
        this.pitchTrim = pitchTrim;
    }

    public synchronized void setYawTrim(int yawTrim) {
        this.yawTrim = yawTrim;
    }

    public synchronized void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setHeadless(int value) {
        setMode(0, value);
    }

    public void setLightON(int value) {
        setMode(1, value);
    }

    public void setAltHold(int value) {
        setMode(2, value);
    }

    public void setOneKeyReturn(int value) {
        setMode(3, value);
    }

    private synchronized void setMode(int bit, int value) {
        modes = value != 0 ? modes | (1 << bit) : modes & ~(1 << bit);
    }

    public void flipOneKeyFlip() {
        flipAction(0);
    }

    public void flipOneKeyReturn() {
        flipAction(1);
    }

    public void flipOneKeyPreTurn() {
        flipAction(2);
    }

    public void flipOneKeyTakeOff() {
        flipAction(3);
    }

    public void flipOneKeyLand() {
        flipAction(4);
    }

    public void flipOneKeyStop() {
        flipAction(5);
    }

    public void flipOneKeyAdjust() {
        flipAction(6);
    }

    public void flipOnce() {
        flipAction(7);
    }

    private synchronized void flipAction(int bit) {
        actions ^= 1 << bit;
    }

    /**
     * arrow 0 is the roll axis, any other the pitch axis; 128 ends the flip.
     */
    public synchronized void flip(int arrow, int flipVal) {
        flip[arrow == 0 ? 0 : 1] = flipVal;
    }

    public synchronized byte[] getBytes() {
        byte[] bytes = {(byte) roll, (byte) pitch, (byte) throttle, (byte) yaw, (byte) rollTrim,
                (byte) pitchTrim, (byte) yawTrim, (byte) speed, (byte) modes, (byte) actions,
                (byte) flip[0], (byte) flip[1], 0};
        for (int i = 0; i < bytes.length - 1; i++) {
            bytes[bytes.length - 1] ^= bytes[i];
        }
        return bytes;
    }
}
