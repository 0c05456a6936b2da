/*
 * receive() binds a DatagramSocket and starts one thread. That thread reads each datagram into a
 * single reused buffer and dispatches it by its first byte, so all listeners run on that thread.
 * Ack and command payloads are handed over as fresh copies. A JPEG payload is copied into a
 * FrameBuffer from the pool, which is freed once the listener returns, so a listener that keeps a
 * frame must call use() on it. pause() and resume() gate JPEG handling and release or acquire the
 * multicast lock. close() pauses and closes the socket, which ends the receive loop.
 */
package com.belveza.yeeplane.activity.fpvHT.udp;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.belveza.yeeplane.activity.fpvHT.common.FrameBufferPool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * Receives what the plane sends on APP_PORT. Byte 0 tells the kind and the rest is handed on:
 * 'A' an ack (the command's sequence number, or for the handshake 0xFF, then the frame rate and a
 * 19-byte version when the plane has them), 'C' a remote command (1 photo, 2 video), 'J' one JPEG
 * frame. JPEG frames are dropped while paused.
 */
public class UdpRecvSocket {
    public static final int APP_PORT = 40101;
    private static final byte ACK = 'A';
    private static final byte COMMAND = 'C';
    private static final byte JPEG = 'J';

    public interface AckRecvListener {
        void onAckReceived(byte[] data, int length);
    }

    public interface CmdRecvListener {
        void onCmdReceived(byte[] cmd, int length);
    }

    public interface JpegRecvListener {
        void onJpegReceived(FrameBufferPool.FrameBuffer frame);
    }

    private final WifiManager.MulticastLock lock;
    private final FrameBufferPool pool = new FrameBufferPool();
    private AckRecvListener ackRecvListener;
    private CmdRecvListener cmdRecvListener;
    private JpegRecvListener jpegRecvListener;
    /**
     * Set from the UI side and read on the receive thread.
     */
    private volatile boolean paused;
    private DatagramSocket socket;

    public UdpRecvSocket(WifiManager.MulticastLock lock) {
        this.lock = lock;
    }

    public void setAckRecvListener(AckRecvListener listener) {
        ackRecvListener = listener;
    }

    public void setCmdRecvListener(CmdRecvListener listener) {
        cmdRecvListener = listener;
    }

    public void setJpegRecvListener(JpegRecvListener listener) {
        jpegRecvListener = listener;
    }

    public void receive() {
        try {
            // If the port is already bound this fails. The error is logged, no thread starts and
            // socket stays null.
            socket = new DatagramSocket(APP_PORT);
        } catch (IOException e) {
            Log.e("UdpRecvSocket", "cannot listen on " + APP_PORT, e);
            return;
        }
        new Thread("UdpRecvSocket") {
            @Override
            public void run() {
                // The extra byte is for the type byte, so the largest payload exactly fills a
                // FrameBuffer. Longer datagrams are cut to the buffer's length.
                byte[] buffer = new byte[FrameBufferPool.BUFFER_SIZE + 1];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    while (true) {
                        // receive() shrinks the packet's length to the last datagram's size.
                        // Without this reset, one short ack would cap the size of every later
                        // frame.
                        packet.setLength(buffer.length);
                        socket.receive(packet);
                        dispatch(buffer, packet.getLength());
                    }
                } catch (IOException e) {
                    // close() makes the blocked receive() throw a SocketException, which ends the
                    // thread here.
                    Log.d("UdpRecvSocket", "closed");
                }
            }
        }.start();
    }

    private void dispatch(byte[] buffer, int length) {
        // Empty datagrams are ignored.
        if (length < 1) return;
        switch (buffer[0]) {
            case ACK:
                // At least one payload byte is required because isAckedBy reads data[0]. For
                // example, the datagram 'A', 7 reaches the listener as {7} with length 1.
                if (ackRecvListener != null && length > 1) ackRecvListener.onAckReceived(Arrays.copyOfRange(buffer, 1, length), length - 1);
                break;
            case COMMAND:
                // A bare 'C' is still passed on, as an empty array with length 0.
                if (cmdRecvListener != null) cmdRecvListener.onCmdReceived(Arrays.copyOfRange(buffer, 1, length), length - 1);
                break;
            case JPEG:
                // Paused frames are dropped before a pool buffer is taken.
                if (paused || jpegRecvListener == null) break;
                FrameBufferPool.FrameBuffer frame = pool.obtain();
                System.arraycopy(buffer, 1, frame.bytes(), 0, length - 1);
                frame.setSize(length - 1);
                jpegRecvListener.onJpegReceived(frame);
                frame.free();
                break;
        }
    }

    public void resume() {
        paused = false;
        lock.acquire();
    }

    public void pause() {
        paused = true;
        if (lock.isHeld()) lock.release();
    }

    public void close() {
        pause();
        // socket is null if receive() was never called or binding failed.
        if (socket != null) socket.close();
    }
}
