/*
 * Drives the FPV flight screen: the constructor builds the UI manager, video controller, UDP
 * receive and send sockets, a reliable command sender, an fps supervisor and a control thread, and
 * wires their listeners to one another. handshake sends a must-send handshake command with a 5 s
 * timeout; a reply, through the sender's callback or through onAckReceived with first byte -1,
 * sets planeReady, reads the firmware version, activates video and sends camera-enable. UI
 * callbacks write stick positions, trims and mode switches into the shared PlaneStatus, and
 * ControlTask packs that status into type-2 commands at an interval that follows the measured
 * video fps. resume, pause and stop forward the host's lifecycle to every component.
 */
package com.belveza.yeeplane.activity.fpvHT.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.udp.UdpRecvSocket;
import com.belveza.yeeplane.activity.fpvHT.udp.UdpSendSocket;
import com.belveza.yeeplane.activity.fpvHT.util.AviEncoder;
import com.belveza.yeeplane.activity.fpvHT.util.TransformUtil;

import java.nio.charset.Charset;

public class PlaneController implements
        UdpRecvSocket.AckRecvListener,
        UdpRecvSocket.CmdRecvListener,
        ControlUIManager.ControlListener,
        VideoController.VideoCtrlCallback,
        FpsSupervisor.FpsUpdateListener
{

    private Context context;

    private ControlUIManager controlUIManager;
    private VideoController videoController;
    private UdpRecvSocket udpRecvSocket;
    private UdpSendSocket udpSendSocket;
    private ReliableCommandSender commandSender;
    private FpsSupervisor fpsSupervisor;

    private PlaneStatus planeStatus;
    private ControlTask controlTask;

    private View photoBtn;
    private View videoBtn;

    /**
     * Video fps range that onFpsUpdate maps onto the control interval; outside it the interval is
     * pinned to a limit.
     */
    private static final float FPS_UPPER_BOUND = 10;
    private static final float FPS_LOWER_BOUND = 3;

    private static final boolean DEBUG_SHOW_WHOLE_LOG = false;
    private static final boolean DEBUG_SHOW_SINGLE_LOG = true;

    /**
     * In milliseconds; also the tick interval of the handshake timer below.
     */
    private static final long WAIT_TIMEOUT = 5000;// 5 seconds

    /**
     * Set on the timer's finish; from then on onAckReceived drops handshake replies.
     */
    private boolean handshakeTimeout;
    /**
     * Gates ControlTask's sends and getFpvVersion; set by a successful handshake reply and never
     * cleared here.
     */
    private boolean planeReady;
    /**
     * Tracks the video pause toggle, so resume and pause touch the control thread only while the
     * plane is ready and control was enabled.
     */
    private boolean controlEnable;
    private String fpvVersion;

    /**
     * Started with the handshake and cancelled by its ack. Tick interval equals the total time, so
     * only onFinish matters. Once it fires, handshakeTimeout makes onAckReceived ignore later
     * handshake acks.
     */
    private CountDownTimer handshakeCountDownTimer = new CountDownTimer(WAIT_TIMEOUT, WAIT_TIMEOUT) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            Toast.makeText(context, context.getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
            controlUIManager.dismissWaitingPop();
            handshakeTimeout = true;
        }
    };


    public PlaneController(Context context) {
        this.context = context;
        Activity activity = (Activity) context;

        photoBtn = activity.findViewById(R.id.photo);
        videoBtn = activity.findViewById(R.id.video);

        fpsSupervisor = new FpsSupervisor();
        fpsSupervisor.addListener(this);

        controlUIManager = new ControlUIManager(context);
        controlUIManager.setControlListener(this);

        videoController = new VideoController(context);
        videoController.setVideoCtrlCallback(this);
        videoController.setFpsSupervisor(fpsSupervisor);

        WifiManager aWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The multicast lock is handed to the receive socket.
        WifiManager.MulticastLock aLock = aWifi.createMulticastLock("PVTM UDP");

        udpRecvSocket = new UdpRecvSocket(aLock);
        udpRecvSocket.setJpegRecvListener(videoController);
        udpRecvSocket.setCmdRecvListener(this);
        // Listeners are set before receiving starts: JPEG frames go to the video controller and
        // one-byte plane commands to this class.
        udpRecvSocket.receive();

        udpSendSocket = new UdpSendSocket(context);
        udpSendSocket.start();

        commandSender = new ReliableCommandSender(5, udpSendSocket);

        // Acks go to the command sender, which matches them to its pending requests.
        udpRecvSocket.setAckRecvListener(commandSender);
        commandSender.start();

        planeStatus = new PlaneStatus();
        // The control thread starts parked: run sets pause to true and waits until restart is
        // called.
        controlTask = new ControlTask();
        controlTask.start();

    }

    public void resume() {
        controlUIManager.onResume();
        videoController.resume();
        udpRecvSocket.resume();
        fpsSupervisor.restart();
        if (planeReady && controlEnable) {
            controlTask.restart();
        }
    }

    public void pause() {
        controlUIManager.onPause();
        videoController.pause();
        udpRecvSocket.pause();
        fpsSupervisor.pause();
        if (planeReady && controlEnable) {
            controlTask.pause();
        }
    }

    public void stop() {
        handshakeCountDownTimer.cancel();
        commandSender.stop();
        controlTask.kill();
        // kill only clears running; restart then wakes a thread parked in wait so it sees running
        // false and leaves its loop.
        controlTask.restart();
        udpRecvSocket.close();
        fpsSupervisor.close();
        videoController.stop();
        udpSendSocket.close();
        controlUIManager.onDestroy();
    }

    public void handshake() {
        if (!planeReady) {

            // Must-send request whose callback handles the handshake reply below.
            ReliableCommandSender.SendingRequest request = ReliableCommandSender.SendingRequest.newMustSendRequest(
                    CtrlCommand.newHandshakeCmd(),
                    new ReliableCommandSender.FinishSendingCallback() {
                        @Override
                        public void onFinishSending(boolean success, byte[] data, int length) {
                            if (success) {
                                handshakeCountDownTimer.cancel();
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        controlUIManager.dismissWaitingPop();
                                    }
                                });
                                // The reply length picks the layout: 20 bytes hold the version in
                                // bytes 1 to 19; 21 bytes hold an unsigned fps in byte 1 (0x19
                                // gives 25) and the version in bytes 2 to 20; a single byte means
                                // "OLD"; any other length leaves the version unchanged.
                                if (length > 1) {
                                    switch (length) {
                                        case 20:
                                            fpvVersion = new String(data, 1, 19, Charset.forName("ASCII"));
                                            break;
                                        case 21:
                                            fpvVersion = new String(data, 2, 19, Charset.forName("ASCII"));
                                            AviEncoder.setFPS(data[1] & 0xff);
                                            break;
                                        default:break;
                                    }
                                } else {
                                    fpvVersion = "OLD";
                                }
                                // Ready only after the version is read, so getFpvVersion never
                                // returns a partial value; the camera-enable command follows.
                                planeReady = true;
                                videoController.activate();
                                videoResume();
                            }
                        }
                    }
            );
            // Started before the command goes out, so an early ack finds it to cancel.
            handshakeCountDownTimer.start();
            commandSender.commitCommand(request);
            controlUIManager.showWaitingPop();
        }
    }

    public boolean isPlaneReady() {
        return planeReady;
    }

    public String getFpvVersion() {
        if (planeReady) {
            return fpvVersion;
        } else {
            return null;
        }
    }

    @Override
    public void onAckReceived(byte[] data, int length) {
        // A first byte of -1 (0xFF) marks a handshake reply, parsed as in handshake's callback;
        // replies after the timeout are ignored.
        if (data[0] == -1 && !handshakeTimeout) {
            handshakeCountDownTimer.cancel();
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controlUIManager.dismissWaitingPop();
                }
            });

            if (length > 1) {
                switch (length) {
                    case 20:
                        fpvVersion = new String(data, 1, 19, Charset.forName("ASCII"));
                        break;
                    case 21:
                        fpvVersion = new String(data, 2, 19, Charset.forName("ASCII"));
                        AviEncoder.setFPS(data[1] & 0xff);
                        break;
                    default:break;
                }
            } else {
                fpvVersion = "OLD";
            }
            planeReady = true;
            videoController.activate();
            videoResume();
        }
    }

    @Override
    public void onCmdReceived(final byte[] cmd, int length) {
        // Only single-byte commands are acted on: 1 takes a photo and 2 toggles video by
        // simulating a tap on the matching button on the UI thread; other values do nothing.
        if (length == 1) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (cmd[0]) {
                        case 1:
                            Log.d("Remote ctrl", "take photo");
                            controlUIManager.onClick(photoBtn);
                            break;
                        case 2:
                            Log.d("Remote ctrl", "take video");
                            controlUIManager.onClick(videoBtn);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onFpsUpdate(float fps) {
        // Higher fps gives a longer send interval. Between the bounds it is linear: fps 6.5 gives
        // (6.5 - 3) / 7 × 20 + 20 = 30 ms; above 10 it is 40 ms, below 3 it is 20 ms.
        if (fps > FPS_UPPER_BOUND) {
            controlTask.setInterval(ControlTask.MAX_INTERVAL);
        } else if (fps < FPS_LOWER_BOUND) {
            controlTask.setInterval(ControlTask.MIN_INTERVAL);
        } else {
            controlTask.setInterval(
                    (int) ((fps - FPS_LOWER_BOUND) / (FPS_UPPER_BOUND - FPS_LOWER_BOUND) * (ControlTask.MAX_INTERVAL - ControlTask.MIN_INTERVAL) + ControlTask.MIN_INTERVAL)
            );
        }
    }

    @Override
    public void videoResume() {
        Log.d("video control callback", "video resume");
        CtrlCommand.Builder cmd = new CtrlCommand.Builder();
        // Type 1 carries camera commands; enabling is must-send, while disabling below is a normal
        // request.
        cmd.setType((byte)1).setPayload(CtrlCommand.CMD_ENABLE_CAMERA);
        ReliableCommandSender.SendingRequest request = ReliableCommandSender.SendingRequest.newMustSendRequest(cmd.create(), null);
        commandSender.commitCommand(request);
    }

    @Override
    public void videoPause() {
        Log.d("video control callback", "video pause");
        CtrlCommand.Builder cmd = new CtrlCommand.Builder();
        cmd.setType((byte)1).setPayload(CtrlCommand.CMD_DISABLE_CAMERA);
        ReliableCommandSender.SendingRequest request = ReliableCommandSender.SendingRequest.newNormalSendRequest(cmd.create(), null);
        commandSender.commitCommand(request);
    }

    @Override
    public void onVideoCtrlChange(boolean pause) {
        if (planeReady) {
            if (!pause) {
                Log.e("control task", "restart");
                controlEnable = true;
                controlTask.restart();
            } else {
                Log.e("control task", "pause");
                controlEnable = false;
                controlTask.pause();
                CtrlCommand.Builder cmd = new CtrlCommand.Builder();
                cmd.setType((byte)4).setPayload(new byte[]{-1});
                ReliableCommandSender.SendingRequest request = ReliableCommandSender.SendingRequest.newMustSendRequest(cmd.create(), null);
                commandSender.commitCommand(request);
            }
        }
    }

    @Override
    public void onCameraReverseChange(boolean reverse) {
        videoController.reversedCamera(reverse);
    }

    @Override
    public void onHandRecognizeChange(boolean enable) {
        videoController.enableHandRecognize(enable);
    }

    @Override
    public void onDirectionPanelChange(float[] direction) {
        // Maps a stick value of -1..1 to 0..256 around 128, with pitch inverted and the top
        // clamped to 255: direction[1] = 0.5 gives pitch 64, and direction[0] = 1 gives 256,
        // stored as 255.
        int roll = (int) (direction[0] * 128 + 128);
        int pitch = (int) (128 - direction[1] * 128);
        Log.d("zsr", "roll: " + roll + ", pitch = " + pitch);
        planeStatus.setRoll(roll > 255 ? 255 : roll);
        planeStatus.setPitch(pitch > 255 ? 255 : pitch);
        Log.e("roll", "" + roll);
        Log.e("pitch", "" + pitch);
    }

    @Override
    public void onThrottlePanelChange(float[] throttle) {
        // Same mapping as the direction panel, but throttle is not inverted: throttle[1] = 0.5
        // gives 192.
        int yaw = (int) (throttle[0] * 128 + 128);
        int t = (int) (throttle[1] * 128 + 128);
        Log.d("zsr", "yaw: " + yaw + ", throttle = " + t);
        planeStatus.setYaw(yaw > 255 ? 255 : yaw);
        planeStatus.setThrottle(t > 255 ? 255 : t);
        Log.e("yaw", "" + yaw);
        Log.e("throttle", "" + t);
    }

    @Override
    public void onYawTrimChange(int value) {
        Log.e("yaw trim change", "" + value);
        planeStatus.setYawTrim(value);
    }

    @Override
    public void onRollTrimChange(int value) {
        Log.e("roll trim change", "" + value);
        planeStatus.setRollTrim(value);
    }

    @Override
    public void onPitchTrimChange(int value) {
        Log.e("pitch trim change", "" + value);
        planeStatus.setPitchTrim(value);
    }

    @Override
    public void onSpeedChange(int value) {
        Log.e("speed change", "" + value);
        planeStatus.setSpeed(value);
    }

    @Override
    public void onHeadlessModeChange(int value) {
        Log.e("headless mode change", "" + value);
        planeStatus.setHeadless(value);
    }

    @Override
    public void onVRModeChange(boolean isVRMode) {
        Log.e("VR mode change", "" + isVRMode);
        videoController.setVRMode(isVRMode);
    }

    @Override
    public void onLightCtrlChange(int value) {
        Log.e("light ctrl change", "" + value);
        planeStatus.setLightON(value);
    }

    @Override
    public void onAltHoldModeChange(int value) {
        Log.e("althold mode change", "" + value);
        planeStatus.setAltHold(value);
    }

    @Override
    public void onOneKeyReturnModeChange(int value) {
        Log.e("oneKeyReturn mode", "" + value);
        planeStatus.setOneKeyReturn(value);
    }

    @Override
    public void onAction(int action) {
        Log.e("action", "" + action);
        // Each action code toggles one PlaneStatus flag, which ControlTask sends on its next tick;
        // unknown codes are ignored.
        switch (action) {
            case 0:
                planeStatus.flipOneKeyFlip();
                break;
            case 1:
                planeStatus.flipOneKeyReturn();
                break;
            case 2:
                planeStatus.flipOneKeyPreTurn();
                break;
            case 3:
                planeStatus.flipOneKeyTakeOff();
                break;
            case 4:
                planeStatus.flipOneKeyLand();
                break;
            case 5:
                planeStatus.flipOneKeyStop();
                break;
            case 6:
                planeStatus.flipOneKeyAdjust();
                break;
            case 7:
                planeStatus.flipOnce();
                break;
            default:break;
        }
    }

    @Override
    public void onFlip(int arrow, int flipVal) {
        // arrow 0 is logged as roll, any other value as pitch; PlaneStatus receives both values
        // unchanged.
        Log.e("action", "flip " + (arrow == 0 ? "roll val=" : "pitch val=") + flipVal);
        planeStatus.flip(arrow, flipVal);
    }

    @Override
    public boolean onTakePhoto() {
        Log.e("action", "take photo");
        return videoController.takePhoto();
    }

    @Override
    public boolean onTakeVideo() {
        Log.e("action", "take video");
        return videoController.takeVideo();
    }

    /**
     * Sends the packed PlaneStatus repeatedly over UDP while the plane is ready, parked on its own
     * monitor whenever paused.
     */
    class ControlTask extends Thread {

        static final int MAX_INTERVAL = 40;
        static final int MIN_INTERVAL = 20;

        /**
         * Milliseconds slept between sends; changed from the fps listener through setInterval and
         * read again on every pass.
         */
        int interval = MAX_INTERVAL;
        volatile boolean running;
        volatile boolean pause;

        synchronized void setInterval(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            running = true;
            pause = true;
            while (running) {
                try {
                    // pause is checked again under the lock so that a restart landing between the
                    // outer check and wait is not lost.
                    if (pause) {
                        synchronized (this) {
                            // unless restart came first
                            if (pause)
                                wait();
                        }
                        // Woken by stop's kill-then-restart, the thread must exit rather than send
                        // once more.
                        if (!running) {
                            break;
                        }
                    }

                    // Goes straight to the UDP socket rather than through the reliable sender, and
                    // sends nothing before the handshake succeeds.
                    if (planeReady) {
                        CtrlCommand.Builder command = new CtrlCommand.Builder();
                        command.setType((byte)2);
                        byte[] payload = planeStatus.getBytes();
                        command.setPayload(payload);
                        Log.d("payload", TransformUtil.bytesToHexStr(payload));
                        udpSendSocket.submitCmd(command.create());
                    }
                    // Sets the pace of the loop; an interrupt is only logged and the loop carries
                    // on.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Changes the flag and notifies under the monitor, so a thread parked in run wakes and
         * sees pause false.
         */
        void restart() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        /**
         * Does not stop the thread at once: it parks the next time the loop checks the flag, after
         * the current sleep.
         */
        void pause() {
            synchronized (this) {
                pause = true;
            }
        }
        /**
         * Does not wake a parked thread by itself, which is why stop calls restart right after it.
         */
        void kill() {
            running = false;
        }
    }

}
