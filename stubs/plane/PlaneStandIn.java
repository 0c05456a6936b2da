/*
 * Stand-in for the HT-FPV plane (a device): a plain program on loopback, run beside the app with
 *     java stubs/plane/PlaneStandIn.java
 *
 * The wire format (CtrlCommand and UdpRecvSocket in the app):
 *   app to plane, UDP 127.0.0.1:40100: type, sequence number, payload length, payload.
 *     type 0 handshake, 1 camera (payload 1 on, 0 off), 2 control stream, 4 control off.
 *   plane to app, UDP to the sender's address, port 40101: one kind byte, then the data.
 *     'A' ack: the command's sequence number; for the handshake 0xFF, the frame rate, and a
 *         19-byte version. 'C' a remote command: 1 take a photo, 2 start or stop a video.
 *     'J' one JPEG frame.
 * It acknowledges every type but 2, streams JPEG frames it draws while the camera is on, prints
 * each control packet that differs from the one before, and sends the remote command typed on
 * its standard input (1 or 2).
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class PlaneStandIn {
    static final int PLANE_PORT = 40100, APP_PORT = 40101, FPS = 10;
    static final String VERSION = "HT-FPV-STANDIN-0001";

    static DatagramSocket socket;
    static volatile InetAddress app;
    static volatile boolean cameraOn;

    public static void main(String[] args) throws Exception {
        socket = new DatagramSocket(PLANE_PORT, InetAddress.getLoopbackAddress());
        System.out.println("plane: listening on 127.0.0.1:" + PLANE_PORT);
        Thread camera = new Thread(PlaneStandIn::stream);
        camera.setDaemon(true);
        camera.start();
        Thread remote = new Thread(PlaneStandIn::remote);
        remote.setDaemon(true);
        remote.start();

        byte[] buffer = new byte[2048];
        byte[] lastControl = null;
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            app = packet.getAddress();
            byte[] command = Arrays.copyOf(buffer, packet.getLength());
            if (command.length < 3) continue;
            byte[] payload = Arrays.copyOfRange(command, 3, Math.min(command.length, 3 + (command[2] & 0xFF)));
            switch (command[0]) {
                case 0:
                    ByteArrayOutputStream ack = new ByteArrayOutputStream();
                    ack.write('A');
                    ack.write(0xFF);
                    ack.write(FPS);
                    ack.write(VERSION.getBytes(StandardCharsets.US_ASCII));
                    send(ack.toByteArray());
                    System.out.println("plane: handshake, version " + VERSION);
                    break;
                case 1:
                    cameraOn = payload.length > 0 && payload[0] == 1;
                    send(new byte[]{'A', command[1]});
                    System.out.println("plane: camera " + (cameraOn ? "on" : "off"));
                    break;
                case 2:
                    if (!Arrays.equals(payload, lastControl)) {
                        System.out.println("plane: control " + describe(payload));
                        lastControl = payload;
                    }
                    break;
                default:
                    send(new byte[]{'A', command[1]});
                    System.out.println("plane: command type " + command[0] + " " + Arrays.toString(payload));
            }
        }
    }

    static String describe(byte[] p) {
        if (p.length < 13) return Arrays.toString(p);
        int check = 0;
        for (int i = 0; i < 12; i++) check ^= p[i];
        return String.format("roll %d pitch %d throttle %d yaw %d trims %d/%d/%d speed %d modes %s actions %s flip %d/%d check %s",
                p[0] & 0xFF, p[1] & 0xFF, p[2] & 0xFF, p[3] & 0xFF, p[4], p[5], p[6], p[7],
                Integer.toBinaryString(p[8] & 0xFF), Integer.toBinaryString(p[9] & 0xFF), p[10] & 0xFF, p[11] & 0xFF,
                (byte) check == p[12] ? "ok" : "BAD");
    }

    static void send(byte[] data) {
        try {
            if (app != null) socket.send(new DatagramPacket(data, data.length, app, APP_PORT));
        } catch (Exception e) {
            System.out.println("plane: send failed " + e);
        }
    }

    /** Draws a 640x360 frame with a moving bar and the frame number, 10 a second. */
    static void stream() {
        for (int n = 0; ; n++) {
            try {
                Thread.sleep(1000 / FPS);
                if (!cameraOn) continue;
                BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(40, 90, 160));
                g.fillRect(0, 0, 640, 360);
                g.setColor(Color.ORANGE);
                g.fillRect((n * 16) % 640, 150, 60, 60);
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
                g.drawString("HT-FPV frame " + n, 20, 40);
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                jpeg.write('J');
                ImageIO.write(image, "jpg", jpeg);
                send(jpeg.toByteArray());
            } catch (Exception e) {
                System.out.println("plane: camera failed " + e);
            }
        }
    }

    static void remote() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.equals("1") || line.equals("2")) {
                    send(new byte[]{'C', Byte.parseByte(line)});
                    System.out.println("plane: remote command " + line);
                }
            }
        } catch (Exception e) {
            System.out.println("plane: stdin closed");
        }
    }
}
