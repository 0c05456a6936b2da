package com.example.yeelens.other;

/**
 * Reads the 19-byte header of a video packet: byte 0 the frame type (0 IDR, 1 P), byte 1 the
 * NALU count, bytes 2-3 the video sequence number and bytes 4-11 the timestamp in microseconds,
 * both big-endian; bytes 12-18 are reserved.
 */
public class RtpUtils {
    public static FrameType getRefType(byte[] data) {
        switch (data[0]) {
            case 0:
                return FrameType.TYPE_IDR;
            case 1:
                return FrameType.TYPE_P;
            default:
                return FrameType.TYPE_UNKNOWN;
        }
    }

    public static byte getNaluNum(byte[] data) {
        return data[1];
    }

    public static int getVSeqNum(byte[] data) {
        return (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
    }

    public static long getTimeStamp(byte[] data) {
        long time = 0;
        for (int i = 4; i < 12; i++) {
            time = time << 8 | (data[i] & 0xFF);
        }
        return time;
    }
}
