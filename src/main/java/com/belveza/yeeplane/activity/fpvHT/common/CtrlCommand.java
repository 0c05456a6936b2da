package com.belveza.yeeplane.activity.fpvHT.common;

/**
 * A command to the plane, sent by UDP to the Wi-Fi gateway (the plane is the access point) on
 * PLANE_PORT. Byte 0 is the type (0 handshake, 1 camera, 2 control stream, 4 control off), byte 1
 * the sequence number that the plane's ack repeats, byte 2 the payload length, then the payload.
 * What the plane sends back is described in UdpRecvSocket.
 */
public class CtrlCommand {
    public static final int PLANE_PORT = 40100;

    public static final byte[] CMD_ENABLE_CAMERA = {1};
    public static final byte[] CMD_DISABLE_CAMERA = {0};

    private static int nextSequence;

    public static byte[] newHandshakeCmd() {
        return new Builder().setType((byte) 0).create();
    }

    /**
     * Sequence numbers run 0..254; 0xFF is left to the handshake's ack.
     */
    private static synchronized byte nextSequence() {
        byte sequence = (byte) nextSequence;
        nextSequence = (nextSequence + 1) % 255;
        return sequence;
    }

    public static class Builder {
        private byte type;
        private byte[] payload = new byte[0];

        public Builder setType(byte type) {
            this.type = type;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public byte[] create() {
            byte[] command = new byte[3 + payload.length];
            command[0] = type;
            command[1] = nextSequence();
            command[2] = (byte) payload.length;
            System.arraycopy(payload, 0, command, 3, payload.length);
            return command;
        }
    }
}
