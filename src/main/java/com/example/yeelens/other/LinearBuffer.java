package com.example.yeelens.other;

/**
 * Sizes of the video buffers.
 */
public class LinearBuffer {
    /**
     * The largest frame a buffer holds, start code included.
     */
    public static final int MAX_NALU_SIZE = 512 * 1024;
}
