package com.example.yeelens.other;

/**
 * One video frame: the buffer holding it, its length and what its packet header said.
 */
public class FrameEntity {
    private byte[] data;
    private int length;
    private FrameType type;
    private int vSeqNum;
    private byte naluNum;

    public void setSingleData(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int length() {
        return length;
    }

    public void setType(FrameType type) {
        this.type = type;
    }

    public FrameType getType() {
        return type;
    }

    public void setVSeqNum(int vSeqNum) {
        this.vSeqNum = vSeqNum;
    }

    public void setNaluNum(byte naluNum) {
        this.naluNum = naluNum;
    }
}
