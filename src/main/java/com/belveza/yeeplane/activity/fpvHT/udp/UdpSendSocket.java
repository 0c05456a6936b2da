/*
 * The caller starts this thread. run() resolves the plane's address once, opens an unbound socket,
 * and then sends each queued command as one datagram to PLANE_PORT. submitCmd may be called before
 * start(), since commands simply wait in the queue. Nothing here checks for replies; that is left
 * to ReliableCommandSender.
 */
package com.belveza.yeeplane.activity.fpvHT.udp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belveza.yeeplane.activity.fpvHT.common.CtrlCommand;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the submitted commands, in order, to the plane. The plane is the Wi-Fi access point, so
 * its address is the gateway that the Wi-Fi connection reports.
 */
public class UdpSendSocket extends Thread {
    private final Context context;
    private final LinkedBlockingQueue<byte[]> commands = new LinkedBlockingQueue<>();
    private volatile DatagramSocket socket;

    public UdpSendSocket(Context context) {
        super("UdpSendSocket");
        // The application context is kept so that the thread holds no Activity.
        this.context = context.getApplicationContext();
    }

    public void submitCmd(byte[] command) {
        commands.add(command);
    }

    @Override
    public void run() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The gateway int holds its first octet in the lowest byte, so the shifts below take
            // the bytes from low to high.
            int gateway = wifi.getDhcpInfo().gateway;
            InetAddress plane = InetAddress.getByAddress(new byte[]{(byte) gateway,
                    (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)});
            socket = new DatagramSocket();
            while (!isInterrupted()) {
                byte[] command = commands.take();
                socket.send(new DatagramPacket(command, command.length, plane, CtrlCommand.PLANE_PORT));
            }
        } catch (InterruptedException | IOException e) {
            // An interrupt during take() ends here with InterruptedException. A socket closed by
            // close() during send() ends here with an IOException.
            Log.d("UdpSendSocket", "stopped: " + e);
        }
    }

    public void close() {
        // socket may still be null if run() has not reached the point where it creates it. In that
        // case the interrupt alone stops the thread.
        interrupt();
        if (socket != null) {
            socket.close();
        }
    }
}
