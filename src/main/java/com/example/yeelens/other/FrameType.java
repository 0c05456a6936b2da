package com.example.yeelens.other;

/**
 * The kind of frame a video packet carries, from byte 0 of its header.
 */
public enum FrameType {
    TYPE_IDR, TYPE_P, TYPE_UNKNOWN
}
