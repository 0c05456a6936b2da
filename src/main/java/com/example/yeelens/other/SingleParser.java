/*
 * Turns one single-NALU packet into an H.264 Annex-B frame. putSingleData checks the length, reads
 * the type, NALU count and sequence number through RtpUtils, and copies the payload after the
 * 19-byte header into mVideoBuf behind a 00 00 00 01 start code. getSingleData returns the shared
 * FrameEntity once per put, so callers must use it before the next put overwrites the buffer.
 */
package com.example.yeelens.other;

import android.util.Log;

public class SingleParser {
    private static final String TAG = SingleParser.class.getSimpleName();
    private static int SINGLE_HEADER_LEN = 19;

    long s, e;
    boolean isNaluOK = false;
    private byte[] mVideoBuf = new byte[LinearBuffer.MAX_NALU_SIZE];
    private FrameEntity mFrame = new FrameEntity();

    public SingleParser() {
        // The start code is written once here; every put copies from offset 4 onward, so it stays
        // intact.
        mVideoBuf[0] = 0;
        mVideoBuf[1] = 0;
        mVideoBuf[2] = 0;
        mVideoBuf[3] = 1;
    }

    public FrameEntity getSingleData() {
        if (isNaluOK) {
            isNaluOK = false;
            return mFrame;
        } else {
            return null;
        }
    }

    public int putSingleData(byte[] data, int ret) {
        // Rejected packets return 0 and leave any pending frame untouched; the last test keeps the
        // start code plus payload inside mVideoBuf.
        if (data == null || ret < SINGLE_HEADER_LEN || ret > data.length
                || ret - SINGLE_HEADER_LEN > mVideoBuf.length - 4) {
            log("drop single packet, len = " + ret);
            return 0;
        }
        FrameType type = RtpUtils.getRefType(data);
        byte naluNum = RtpUtils.getNaluNum(data);
        int vseq = RtpUtils.getVSeqNum(data);

        if (type == FrameType.TYPE_IDR) {
            log("------>get idr, len = " + ret);
            long rtpTime = RtpUtils.getTimeStamp(data) / 1000L;
            long recvTime = System.currentTimeMillis();
        }

        //解析SingleData
        System.arraycopy(data, SINGLE_HEADER_LEN, mVideoBuf, 4, ret - SINGLE_HEADER_LEN);
        // The length includes the 4-byte start code: a 119-byte packet gives 100 payload bytes and
        // a 104-byte frame.
        mFrame.setSingleData(mVideoBuf, ret - SINGLE_HEADER_LEN + 4);
        mFrame.setType(type);
        mFrame.setVSeqNum(vseq);
        mFrame.setNaluNum(naluNum);
        isNaluOK = true;
        return mFrame.length();
    }

    private void log(Object msg) {
        Log.d(TAG, "" + msg);
    }
}
