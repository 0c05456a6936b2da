package com.belveza.yeeplane.activity.fpvHT.util;

public interface VideoEncoderListener {
    /**
     * These codes are passed as errorType to onEncodingError; each code must stay distinct.
     */
    public static final int FILE_ALREADY_EXIST = 0;
    public static final int FAIL_TO_OPEN_NEW_FILE = 1;
    public static final int ILLEGAL_ENCODER_STATUS_CHANGE = 2;
    public static final int FAIL_TO_WRITE_FILE = 3;
    /**
     * when the encoder is ready, tell the listener through this method. Then, the listener can choose
     * to start encoding video now or not.
     */
    public void onReadyToEncode();

    /**
     * tell the listener that an error occurred. The listener can retrieve the error type by errorType
     *
     */
    public void onEncodingError(int errorType);

    /**
     * will be invoked when the encoding is finished.
     */
    public void onFinishEncoding();
}
