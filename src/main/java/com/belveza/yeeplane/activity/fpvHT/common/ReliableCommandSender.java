/*
 * Requests queue up in a blocking queue and are handled one at a time by a single worker thread.
 * The worker hands each command to the UdpSendSocket, then waits on this object's monitor for up
 * to RESEND_MS until onAckReceived, running on the receive thread, stores a matching ack and wakes
 * it. The fields current and ack are shared by the two threads under that monitor, and acks are
 * only accepted while a request is current. start() must be called once before anything is sent.
 * Callbacks run on the worker thread after the lock is released.
 */
package com.belveza.yeeplane.activity.fpvHT.common;

import android.util.Log;

import com.belveza.yeeplane.activity.fpvHT.udp.UdpRecvSocket;
import com.belveza.yeeplane.activity.fpvHT.udp.UdpSendSocket;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the committed commands one at a time and waits for the plane's ack, sending again every
 * RESEND_MS. A must-send request goes on until it is acknowledged; a normal one gives up after
 * the given number of sends. The callback gets the ack's bytes.
 */
public class ReliableCommandSender implements UdpRecvSocket.AckRecvListener {
    /**
     * This is the longest wait between sends. A matching ack cuts the wait short through
     * notifyAll.
     */
    private static final long RESEND_MS = 200;

    public interface FinishSendingCallback {
        void onFinishSending(boolean success, byte[] data, int length);
    }

    public static class SendingRequest {
        final byte[] command;
        final FinishSendingCallback callback;
        final boolean mustSend;

        private SendingRequest(byte[] command, FinishSendingCallback callback, boolean mustSend) {
            this.command = command;
            this.callback = callback;
            this.mustSend = mustSend;
        }

        public static SendingRequest newMustSendRequest(byte[] command, FinishSendingCallback callback) {
            return new SendingRequest(command, callback, true);
        }

        public static SendingRequest newNormalSendRequest(byte[] command, FinishSendingCallback callback) {
            return new SendingRequest(command, callback, false);
        }

        /**
         * The handshake (type 0) is acknowledged by 0xFF, any other command by its sequence number.
         */
        boolean isAckedBy(byte[] data) {
            // command[0] is the type and command[1] the sequence number. For example, {3, 7, …}
            // matches an ack whose first byte is 7, and {0, …} matches only (byte) 0xFF. A
            // non-handshake command needs at least two bytes, and data at least one.
            return data[0] == (command[0] == 0 ? (byte) 0xFF : command[1]);
        }
    }

    private final int maxSendTimes;
    private final UdpSendSocket socket;
    private final LinkedBlockingQueue<SendingRequest> requests = new LinkedBlockingQueue<>();
    /**
     * A Thread can be started only once, so calling start() again, even after stop(), throws
     * IllegalThreadStateException.
     */
    private final Thread worker = new Thread("ReliableCommandSender") {
        @Override
        public void run() {
            sendAll();
        }
    };
    /**
     * Guarded by this object's monitor. It is non-null only while the worker waits on a request,
     * so onAckReceived can test acks against it.
     */
    private SendingRequest current;
    private byte[] ack;

    public ReliableCommandSender(int maxSendTimes, UdpSendSocket socket) {
        this.maxSendTimes = maxSendTimes;
        this.socket = socket;
    }

    public void commitCommand(SendingRequest request) {
        requests.add(request);
    }

    public void start() {
        worker.start();
    }

    public void stop() {
        worker.interrupt();
    }

    private void sendAll() {
        try {
            while (!worker.isInterrupted()) {
                SendingRequest request = requests.take();
                byte[] reply;
                synchronized (this) {
                    current = request;
                    ack = null;
                    // wait releases the monitor so that onAckReceived can get in. With
                    // maxSendTimes 3, a normal request is sent at most 3 times, about 600 ms,
                    // before giving up. A maxSendTimes of 0 sends nothing and reports failure.
                    // mustSend ignores the count.
                    for (int sent = 0; ack == null && (request.mustSend || sent < maxSendTimes); sent++) {
                        socket.submitCmd(request.command);
                        wait(RESEND_MS);
                    }
                    // The ack is taken into a local so the callback can run outside the lock,
                    // after current is cleared.
                    reply = ack;
                    current = null;
                }
                if (request.callback != null) {
                    // On failure the callback gets a null data array and a length of 0.
                    request.callback.onFinishSending(reply != null, reply, reply == null ? 0 : reply.length);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during take() or wait() ends the loop here, and a request still in
            // progress gets no callback.
            Log.d("ReliableCommandSender", "stopped");
        }
    }

    @Override
    public synchronized void onAckReceived(byte[] data, int length) {
        // Acks that arrive when no request is pending, or that carry another sequence number, are
        // dropped.
        if (current != null && current.isAckedBy(data)) {
            ack = data;
            notifyAll();
        }
    }
}
