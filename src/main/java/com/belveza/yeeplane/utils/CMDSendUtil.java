package com.belveza.yeeplane.utils;

import java.net.DatagramSocket;

/**
 * The command socket shared by the FPV screens. The arrange screen sends its frames through the
 * video view, so it only closes this socket when it is destroyed.
 */
public class CMDSendUtil {
    private static DatagramSocket socket;

    public static synchronized void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
