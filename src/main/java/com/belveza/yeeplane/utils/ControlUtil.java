/*
 * Holds the control ranges of the sticks and trims, and a shared flag byte whose bits are flight
 * switches. Some setters hold a bit at a given value. Others pulse it: setBitAutoChange sets the
 * bit to 1, and a ControlThread clears it one second later, with a newer pulse ending an older one
 * early. Positions count from the least significant bit, but the arrays from byte2Binary index
 * from the most significant.
 */
package com.belveza.yeeplane.utils;

import android.util.Log;

import com.belveza.yeeplane.entity.Control;

import java.math.BigInteger;

public class ControlUtil {

    public static Control CONTROL_LEFT_RIGHT = new Control(0, 128, 255);
    public static Control CONTROL_BEFORE_AFTER = new Control(0, 128, 255);
    public static Control CONTROL_LEFT_RIGHT_TURN = new Control(0, 128, 255);
    public static Control CONTROL_ACCELERATOR = new Control(0, 128, 255);
    public static Control FINE_TUNING_LEFT_RIGHT = new Control(-24, 0, 24);
    public static Control FINE_TUNING_BEFORE_AFTER = new Control(-24, 0, 24);
    public static Control FINE_TUNING_LEFT_RIGHT_TURN = new Control(-48, 0, 48);
    /**
     * Bits used: 0 up, 1 down, 2 stop, 3 roll, 4 no-head, 5 flyBack, 6 by both setRotateVideo and
     * setLight, 7 calibration.
     */
    public static byte CONTROL_FLAG = 0;

    /**
     * 8个二进制位转换为一个byte
     *
     * @param b0 最高位
     */
    public static byte binary2Byte(int b0, int b1, int b2, int b3, int b4, int b5, int b6, int b7) {
        // The digits are concatenated, so each argument must be 0 or 1. For 1,0,0,0,0,0,0,1 the
        // string "10000001" parses to 129, and byteValue wraps it to -127.
        String binaryStr = "" + b0 + b1 + b2 + b3 + b4 + b5 + b6 + b7;
        return new BigInteger(binaryStr, 2).byteValue();
    }

    public static int[] byte2Binary(byte bte) {
        int[] bs = new int[8];
        // Filling from index 7 down puts bit 0 in bs[7] and bit 7 in bs[0]. For -127 the result is
        // {1,0,0,0,0,0,0,1}. Shifting a negative byte brings in ones, but each of the eight reads
        // still takes an original bit.
        for (int i = 7; i >= 0; i--) {
            bs[i] = bte & 0x01;
            bte = (byte) (bte >> 1);
        }

        return bs;
    }

    /**
     * 将一个byte中的位改为另一个值
     *
     * @param b        byte
     * @param position 位所在位置
     * @param value    值
     */
    public static byte bit2Byte(byte b, int position, int value) {
        int[] bs = byte2Binary(b);
        // Position 0 is the low bit, so position 4 writes array index 3.
        bs[bs.length - 1 - position] = value;
        return (binary2Byte(bs[0], bs[1], bs[2], bs[3], bs[4], bs[5], bs[6], bs[7]));
    }

    public static void setFlyStop() {
        setBitAutoChange(2);
    }

    public static void setFlyUp() {
        setBitAutoChange(0);
    }

    public static void setFlyDown() {
        setBitAutoChange(1);
    }

    public static synchronized void setFlyBack(boolean front) {
        CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 5, front ? 1 : 0);
    }

    /**
     * 旋转摄像头
     */
    public static void setRotateVideo() {
        setBitAutoChange(6);
    }

    public static void setFlyCalibration(){
        setBitAutoChange(7);
    }

    /**
     * 无头模式开关
     */
    public static synchronized boolean setFlyNoHead() {
        // Array index 3 is bit 4, the same bit written below. The call flips bit 4 and returns its
        // new value.
        boolean isNoHead = byte2Binary(CONTROL_FLAG)[3] == 1;
        CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 4, isNoHead ? 0 : 1);
        return !isNoHead;
    }

    public static synchronized void setFlyNoHead(boolean isNohead) {
        CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 4, isNohead ? 1 : 0);
    }

    /**
     * 360度翻滚开关
     */
    public static synchronized void setFly360Roll(boolean isRoll) {
        CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 3, isRoll ? 1 : 0);
    }

    /**
     * 将一个bit的位设置为1，延时1000毫秒后再设置为0
     *
     * @param bit
     */
    static ControlThread controlThread;

    private static synchronized void setBitAutoChange(int bit) {
        if (controlThread != null) {
            if (!controlThread.isThreadDone()) {
                System.out.println("刚才的线程未完成延时");
                // The unfinished earlier pulse has its bit cleared now. controlThread is replaced
                // below, so the older thread leaves the flag alone when it wakes.
                CONTROL_FLAG = bit2Byte(CONTROL_FLAG, controlThread.getBit(), 0);
            }
        }

        // For example, setFlyUp on a flag of 0 gives 1, and about a second later the thread sets
        // it back to 0 unless another pulse has started.
        CONTROL_FLAG = bit2Byte(CONTROL_FLAG, bit, 1);
        controlThread = new ControlThread(bit);
        controlThread.start();
    }


    /**
     * 控制灯光
     *
     * @param isOpen true为开灯
     */
    public static synchronized void setLight(boolean isOpen) {
        CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 6, isOpen ? 1 : 0);
        Log.d("isOpen", "" + (isOpen ? 1 : 0));
    }


    static class ControlThread extends Thread implements Runnable {
        private int bit;
        private boolean isThreadDone;

        public ControlThread(int bit) {
            this.bit = bit;
            this.isThreadDone = false;
        }

        public int getBit() {
            return bit;
        }

        public boolean isThreadDone() {
            return isThreadDone;
        }

        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // Cleared even if the sleep was interrupted, unless a newer pulse has taken over, under
            // the lock of the flag's other writers.
            synchronized (ControlUtil.class) {
                if (controlThread == this)
                    CONTROL_FLAG = bit2Byte(CONTROL_FLAG, bit, 0);
            }
            // This is set after the clear, so a true value means the thread will not write the
            // flag again.
            isThreadDone = true;
        }
    }

}
