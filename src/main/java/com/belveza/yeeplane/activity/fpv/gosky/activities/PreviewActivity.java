/*
 * Shows a live RTSP camera stream in two interchangeable IjkVideoView players and turns stream
 * side-channel messages and on-screen buttons into photo, recording, VR and rotation actions. Both
 * views get the same options and listener objects; whichever view reports prepared becomes visible
 * and is stored in mVideoView, and every later command goes through that field. On a player error
 * the standby view is torn down and restarted after RECONNECT_INTERVAL, so playback resumes on the
 * other view once it prepares. Incoming RTCP sender-report packets are checked for a signature and
 * length before being dispatched as hardware actions. Plain data messages "SHORT", "LONG" and
 * "NEW" trigger a snapshot, a recording toggle or a flag. Media paths are built under external
 * storage or under the Const paths, with timestamped file names.
 */
package com.belveza.yeeplane.activity.fpv.gosky.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dash.Const;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.gosky.widget.media.IjkVideoView;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PreviewActivity extends AppCompatActivity {

    private static final String TAG = "PreviewActivity";

    /**
     * These three values are passed to every view each time it is configured or restarted: in
     * initVideoView, onCreate, onResume and stopAndRestartPlayback.
     */
    private static final int RTP_JPEG_PARSE_PACKET_METHOD = 1;
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int VIDEO_VIEW_ASPECT = 3;

    // --------------------------------------------------
    private static final byte SETTING_CLASS_SET_FAKE_720P = 2;
    /**
     * doHwAction matches this class/command pair (class 2, command 1) and then sets isFake720P to
     * true.
     */
    private static final byte SETTING_COMMAND_SET_FAKE_720P = 1;
    // --------------------------------------------------
    public static int width = -1;// 视频编码分辨率的宽
    /**
     * Both width and height start at -1, and this class never assigns either one. The SHORT and
     * LONG data handlers pass them as-is to takePicture and startRecordVideo.
     */
    public static int height = -1;// 视频编码分辨率的高
    // 录像&拍照
    private static final byte HW_ACTION_CLASS_TAKE_PHOTO = 0x00;
    private static final byte HW_ACTION_COMMAND_TAKE_PHOTO = 0x01;
    private static final byte HW_ACTION_CLASS_RECORD_VIDEO = 0x01;
    private static final byte HW_ACTION_COMMAND_RECORD_VIDEO = 0x01;
    /**
     * checkIfIsValidHwActionCommand compares these four bytes, in this order, with data[0] to
     * data[3] of an RTCP sender-report payload.
     */
    private static final byte HW_ACTION_SIGNATURE_BYTE_1 = 0x0F;
    private static final byte HW_ACTION_SIGNATURE_BYTE_2 = 0x5A;
    private static final byte HW_ACTION_SIGNATURE_BYTE_3 = 0x1E;
    private static final byte HW_ACTION_SIGNATURE_BYTE_4 = 0x69;
    private static final String HOME_PATH_NAME = "MediaStream";
    private static final String PHOTO_PATH_NAME = "Image";
    private static final String VIDEO_PATH_NAME = "Movie";
    /**
     * This value is used in milliseconds as the postDelayed restart delay. It is also the base for
     * the timeout options in applyOptionsToVideoView.
     */
    private static final int RECONNECT_INTERVAL = 500;
    /**
     * Read once in onCreate from SaveData. It decides whether SoundPlayUtils plays a sound for the
     * SHORT and LONG messages.
     */
    private boolean isRing;
    private String mVideoPath;
    /**
     * Updated only by the record-video callbacks. recordVideo, clickRecordVideo and onPause read
     * it to choose between stopping and starting a recording.
     */
    public boolean recording = false;
    private boolean isFake720P = false;
    private Button mTakePictureButton;
    private Button mRecordVideoButton;
    private Button mSendDataButton;
    private Button mSetVrModeButton;
    private Button mSetVideoRotationButton;
    private ProgressBar mProgressBar;

    /**
     * Static, so the value survives a recreated activity. The rotation button toggles it between 0
     * and 180.
     */
    public static int videoRotationDegree;

    public RelativeLayout layout_gosky_content;

    /**
     * Points at mVideoView1 or mVideoView2, whichever most recently reported onPrepared. All
     * capture, send and VR calls use this reference.
     */
    public IjkVideoView mVideoView;
    public IjkVideoView mVideoView1;
    public IjkVideoView mVideoView2;

    public boolean isrotate = false;// 收到 "NEW" 数据后置为 true
    public int number = 1;// 拍照张数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        /**7070:RSTP视频流*/
        mVideoPath = "rtsp://192.168.1.1:7070/webcam";

        // The ijkplayer native libraries must be loaded before any view is configured or started
        // below. native_profileEnd in onDestroy pairs with the profileBegin call.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        layout_gosky_content = findViewById(R.id.layout_gosky_content);

        mVideoView1 = findViewById(R.id.video_view);
        mVideoView2 = findViewById(R.id.video_view2);

        // Both views get identical listeners and options, so either one can take over when the
        // other fails.
        if (!initVideoView(mVideoView1, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }

        if (!initVideoView(mVideoView2, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }

        // mVideoView1 is the current view at start. onPrepared can later switch it, so only the
        // view current at this moment gets the parse method set below.
        mVideoView = mVideoView1;

        mVideoView.setRtpJpegParsePacketMethod(RTP_JPEG_PARSE_PACKET_METHOD);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        //是否播放按键声音
        isRing = SaveData.getRing();

        mTakePictureButton = findViewById(R.id.take_picture_button);
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto(1);
            }
        });


        mRecordVideoButton = findViewById(R.id.record_video_button);
        mRecordVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recordVideo();
            }
        });

        mSendDataButton = findViewById(R.id.send_data_button);
        mSendDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends this fixed 8-byte payload as RTCP receiver-report data through the current
                // view. This class does not interpret the bytes.
                sendFlyControllerData(new byte[]{102, -128, -128, -128, -128, 0, 0, -103});
            }
        });

        mSetVrModeButton = findViewById(R.id.set_vr_mode_button);
        mSetVrModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the VR state from the current view and sets the opposite, so each click
                // toggles it.
                boolean isVrMode = mVideoView.isVrMode();
                setVrMode(!isVrMode);
            }

        });

        /**
         * VR设置中的角度调整，每次旋转180°
         */
        mSetVideoRotationButton = findViewById(R.id.set_video_rotation_button);
        mSetVideoRotationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding 180 and then taking modulo 360 alternates the value: 0 becomes 180, and
                // 180 becomes 360 % 360 = 0.
                videoRotationDegree += 180;
                videoRotationDegree = videoRotationDegree % 360;
                setVideoRotation(videoRotationDegree);
            }
        });

        // The bar stays visible until onStartPlayback hides it. onStop shows it again.
        mProgressBar = findViewById(R.id.gosky_progressBar);

    }

    /**
     * A resultCode of exactly 0 marks recording as started; any negative or positive code clears
     * it. onRecordVideo calls this on the callback's own thread, before the main-thread UI update.
     */
    public void videoRecordCallBack(int resultCode, String filePath) {
        if (resultCode < 0) {
            recording = false;
        } else if (resultCode == 0) {
            recording = true;
        } else {
            recording = false;
        }

    }

    /**
     * resultCode 1 shows a completion toast, 0 shows the saved file path, and any negative code
     * shows an error toast.
     */
    public void takePhotoCallBack(int resultCode, String filePath) {
        if (resultCode == 1) {
            showToast("拍照完成");
        } else if (resultCode == 0) {
            showToast("已拍摄：" + filePath);
        } else if (resultCode < 0) {
            showToast("拍照发生错误");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the platform slide animations to the closing transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each view is fully stopped and released unless background play is enabled for it, in
        // which case it only enters background mode.
        if (!mVideoView1.isBackgroundPlayEnabled()) {
            mVideoView1.stopPlayback();
            mVideoView1.release(true);
            mVideoView1.stopBackgroundPlay();
        } else {
            mVideoView1.enterBackground();
        }

        if (!mVideoView2.isBackgroundPlayEnabled()) {
            mVideoView2.stopPlayback();
            mVideoView2.release(true);
            mVideoView2.stopBackgroundPlay();
        } else {
            mVideoView2.enterBackground();
        }

        // Shows the loading bar again so it is visible until the next onStartPlayback.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only the current view is reconfigured and started here. The other view is started only
        // through stopAndRestartPlayback.
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An active recording is stopped when the activity pauses. The recording flag itself is
        // cleared later by the record callback.
        if (recording) {
            mVideoView.stopRecordVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Returns false only for a null view. For a null path it logs and finishes but still returns
     * true.
     */
    private boolean initVideoView(IjkVideoView videoView, String videoPath) {
        if (videoView == null) {
            return false;
        }

        videoView.setRender(VIDEO_VIEW_RENDER);
        videoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        // The same listener objects are shared by both views. They tell the views apart by their
        // videoView argument or by comparing with mVideoView.
        videoView.setOnPreparedListener(mPlayerPreparedListener);
        videoView.setOnErrorListener(mPlayerErrorListener);
        videoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        videoView.setOnReceivedDataListener(mReceivedDataListener);
        videoView.setOnTookPictureListener(mTookPictureListener);
        videoView.setOnRecordVideoListener(mRecordVideoListener);
        videoView.setOnCompletionListener(mPlayerCompletionListener);

        // Options are applied before setVideoPath, so they are in place when the source is opened.
        applyOptionsToVideoView(videoView);

        if (videoPath != null)
            videoView.setVideoPath(videoPath);
        else {
            Log.e(TAG, "Null Data Source\n");
            finish();
        }
        return true;
    }

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        /** 关闭硬解码 */
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        // Disables OpenSL ES audio output and requests RV32 overlay frames. It also allows frame
        // dropping and stops playback from starting automatically on prepare.
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        // Both format timeouts are 500 * 1000 = 500000, and readtimeout below is 500 * 5000 =
        // 2500000.
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "initial_timeout",
                RECONNECT_INTERVAL * 1000);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout",
                RECONNECT_INTERVAL * 1000);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "readtimeout",
                RECONNECT_INTERVAL * 5000);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "image-quality-min", 2);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "image-quality-max", 20);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-need-transcoding", 1);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-quality-min", 2);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-quality-max", 20);
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "x264-params", "crf=20");//影响视频质量和画质
        // With FFmpeg's "explode" error detection, decode errors abort instead of being concealed.
        // Such failures reach mPlayerErrorListener, which restarts the standby view.
        videoView.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "err_detect", "explode");
    }

    /**
     * 播放开始时
     */
    public void onStartPlayback() {
        // Playback has begun, so the loading bar is hidden.
        mProgressBar.setVisibility(View.INVISIBLE);
        Log.d("rotate","123");

        // Runs off the UI thread, sleeps 10 ms, then sends a 5-byte payload through the current
        // view. The int-to-byte cast wraps values above 127; for example, 204 becomes 204 - 256 =
        // -52.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int[] xls = {85, 1, 1, 1, 204};
                byte[] bys = new byte[xls.length];
                for (int i = 0; i < xls.length; i++) {
                    bys[i] = (byte) xls[i];
                }
                sendFlyControllerData(bys);
                Log.d("rotate", "播放开始后执行：" + Arrays.toString(xls));
            }
        }).start();

    }

    /**
     * The view that became prepared is shown and made current, and the other is hidden with GONE.
     * This is how a restarted standby view takes over after an error.
     */
    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView videoView) {
            if (videoView.equals(mVideoView1)) {
                Log.d("post", "mVideoView1");
                mVideoView1.setVisibility(View.VISIBLE);
                mVideoView2.setVisibility(View.GONE);
                mVideoView = mVideoView1;
            } else {
                Log.d("post", "mVideoView2");
                mVideoView1.setVisibility(View.GONE);
                mVideoView2.setVisibility(View.VISIBLE);
                mVideoView = mVideoView2;
            }
            // Every prepare, including one after a restart, hides the progress bar and resends the
            // startup payload.
            onStartPlayback();
        }
    };

    /**
     * Restarts whichever view is not current: if mVideoView is mVideoView1, view 2 is restarted,
     * otherwise view 1. The teardown is posted first, and the restart is posted RECONNECT_INTERVAL
     * (500 ms) later on the same view's queue, so release finishes before the new start.
     */
    private void stopAndRestartPlayback() {
        if (mVideoView.equals(mVideoView1)) {
            mVideoView2.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("post", "12");
                    mVideoView2.stopPlayback();
                    mVideoView2.release(true);
                    mVideoView2.stopBackgroundPlay();
                }
            });

            mVideoView2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("post", "34");
                    mVideoView2.setRender(VIDEO_VIEW_RENDER);
                    mVideoView2.setAspectRatio(VIDEO_VIEW_ASPECT);
                    mVideoView2.setVideoPath(mVideoPath);
                    mVideoView2.start();
                }
            }, RECONNECT_INTERVAL);
        } else {

            mVideoView1.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("post", "56");
                    mVideoView1.stopPlayback();
                    mVideoView1.release(true);
                    mVideoView1.stopBackgroundPlay();
                }
            });

            mVideoView1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("post", "78");
                    mVideoView1.setRender(VIDEO_VIEW_RENDER);
                    mVideoView1.setAspectRatio(VIDEO_VIEW_ASPECT);
                    mVideoView1.setVideoPath(mVideoPath);
                    mVideoView1.start();
                }
            }, RECONNECT_INTERVAL);
        }

    }

    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView videoView, int what, int extra) {
            // Ignores which view failed and the what/extra codes; every error takes the same
            // restart path.
            stopAndRestartPlayback();
            return true;
        }
    };

    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data) {
            Log.d("PreviewActivity", new String(data) + Arrays.toString(data));

            // A packet is acted on only if it passes the signature and length check. Its class
            // byte comes from index 4 and its command from index 6; for example, data[4] = 1 and
            // data[6] = 1 toggles recording.
            if (checkIfIsValidHwActionCommand(data)) {
                byte ec = data[4];
                byte hc = data[6];
                doHwAction(ec, hc);
            }
        }
    };

    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView videoView, final byte[] data) {
            // Each message is matched by exact comparison after decoding the bytes with the
            // platform default charset. Any other text is only logged.
            Log.d("ReceivedData", new String(data) + Arrays.toString(data) + ", " + data + ", " + new String(data));

            if (new String(data).equals("SHORT")) {
                // "SHORT" takes a snapshot into Const.PHONE_SNAPSHOT_PATH using the static width
                // and height (both -1 unless set elsewhere) and number as the count. It then plays
                // sound 2 if sounds are enabled.
                clickTackPhotos(width, height, number);

                if (isRing) {
                    SoundPlayUtils.play(2);//Short Click
                }
            } else if (new String(data).equals("LONG")) {

                // "LONG" plays sound 4 (when enabled) and then toggles recording into
                // Const.PHONE_RECORD_PATH.
                playVoice();
                clickRecordVideo(width, height);

            } else if (new String(data).equals("NEW")) {
                // "NEW" only sets the public isrotate flag; nothing in this class reads it.
                isrotate = true;
                Log.d("isrotate", "....isrotate.....=" + isrotate);
            }

        }
    };

    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView videoView, int resultCode, String filePath) {
            // resultCode 1 shows the success string, 0 does nothing, and a negative code shows the
            // failure string.
            if (resultCode == 1) {
                Toast.makeText(PreviewActivity.this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();

            } else if (resultCode == 0) {

            } else if (resultCode < 0) {
                Toast.makeText(PreviewActivity.this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
            }
        }

    };

    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {

        @Override
        public void onRecordVideo(IjkVideoView videoView, final int resultCode, String filePath) {

            // The recording flag is updated immediately on the callback thread. It is set again
            // below on the main thread together with the button label and toast.
            videoRecordCallBack(resultCode, filePath);
            // Button text and toasts must change on the UI thread, so the update is posted to a
            // Handler on the main looper.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Negative codes mean an error, 0 means recording has started, and any
                    // positive code means a recording has finished successfully.
                    if (resultCode < 0) {
                        recording = false;
                        mRecordVideoButton.setText("开始录像");
                        showToast("录像发生错误");
                    } else if (resultCode == 0) {
                        recording = true;
                        mRecordVideoButton.setText("停止录像");
                        Toast.makeText(PreviewActivity.this, R.string.record_start, Toast.LENGTH_SHORT).show();
                    } else {
                        mRecordVideoButton.setText("开始录像");
                        Toast.makeText(PreviewActivity.this, R.string.record_success, Toast.LENGTH_SHORT).show();
                        recording = false;
                    }
                }

            });

        }

    };

    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView videoView) {
            // Only the view that completed is released here, and no restart is scheduled.
            videoView.stopPlayback();
            // Releases only the view passed in, even if it is the current one.
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
    };

    /**
     * Sends raw bytes through the current view's RTCP receiver-report channel. Any exception is
     * printed and dropped, so callers get no failure signal.
     */
    public void sendFlyControllerData(byte[] data) {
        try {
            mVideoView.sendRtcpRrData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The directory may be null if external storage or the folder cannot be resolved. It is passed
     * through as-is, and the -1 size values match those in the data handlers.
     */
    private void takePhoto(int count) {
        String path = getPhotoDirPath();
        String fileName = getMediaFileName();

        try {
            // 参数：path, filename, videoWidth(视频编码分辨率的宽), videoHeight(视频编码分辨率的高), count
            mVideoView.takePicture(path, fileName, -1, -1, count);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles recording on the current view, writing to the Movie folder with ".avi" appended. The
     * recording flag changes only when the record callback fires, not here.
     */
    private void recordVideo() {
        if (recording) {
            mVideoView.stopRecordVideo();
        } else {
            String path = getVideoDirPath();
            String fileName = getMediaFileName();
            try {
                // 参数：path, filename, videoWidth(视频编码分辨率的宽), videoHeight(视频编码分辨率的高)
                mVideoView.startRecordVideo(path, fileName + ".avi", -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setVrMode(boolean vrMode) {
        mVideoView.setVrMode(vrMode);
    }

    /**
     * 设置vr图像的角度
     */
    public void setVideoRotation(int videoRotDegree) {
        mVideoView.setVideoRotation(videoRotDegree);

    }

    private void showToast(String message) {
        Toast.makeText(PreviewActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the canonical path of "MediaStream" under external storage, or null if resolving
     * either path throws.
     */
    public static String getHomePath() {
        String sdCardPath = null;
        try {
            File sdCardDir = Environment.getExternalStorageDirectory();
            sdCardPath = sdCardDir.getCanonicalPath();
            File homePath = new File(sdCardPath, HOME_PATH_NAME);
            sdCardPath = homePath.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
            sdCardPath = null;
        }

        return sdCardPath;
    }

    /**
     * Creates the directory if needed but ignores whether mkdirs succeeds. It returns the
     * canonical path, or null when the parent is null or resolution throws.
     */
    public static String getSubDir(String parentPath, String dirName) {
        String retDirPath = null;
        if (parentPath == null)
            return retDirPath;

        try {
            File subDir = new File(parentPath, dirName);
            if (!subDir.exists())
                subDir.mkdirs();

            retDirPath = subDir.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retDirPath;
    }

    public static String getPhotoPath() {
        return getSubDir(getHomePath(), PHOTO_PATH_NAME);
    }

    public static String getVideoPath() {
        return getSubDir(getHomePath(), VIDEO_PATH_NAME);
    }

    /**
     * Unlike getSubDir, this returns null if the folder is still missing and mkdirs fails.
     * Otherwise it returns the absolute path.
     */
    public static String getPhotoDirPath() {
        String photoPath = getPhotoPath();
        if (photoPath == null)
            return null;

        File photoDir = new File(photoPath);
        if (!photoDir.exists() && !photoDir.mkdirs())
            return null;

        return photoDir.getAbsolutePath();
    }

    public static String getVideoDirPath() {
        String videoPath = getVideoPath();

        if (videoPath == null)
            return null;

        File videoDir = new File(videoPath);
        if (!videoDir.exists() && !videoDir.mkdirs())
            return null;

        return videoDir.getAbsolutePath();
    }

    /**
     * The "sss" pattern pads seconds to three digits, so 7 seconds appears as "007". Two calls
     * within the same second return the same name.
     */
    public static String getMediaFileName() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.getDefault());
        String fileName = dateFormat.format(date);
        return fileName;
    }

    /**
     * Dispatches on the class byte and then on the command byte. Any other class or command is
     * ignored, and no result is reported back.
     */
    private void doHwAction(byte actionClass, byte actionCommand) {

        switch (actionClass) {

            case HW_ACTION_CLASS_TAKE_PHOTO:
                switch (actionCommand) {
                    case HW_ACTION_COMMAND_TAKE_PHOTO:
                        takePhoto(1);
                        break;
                }
                break;

            case HW_ACTION_CLASS_RECORD_VIDEO:
                switch (actionCommand) {
                    case HW_ACTION_COMMAND_RECORD_VIDEO:
                        recordVideo();
                        break;
                }
                break;

            case SETTING_CLASS_SET_FAKE_720P:
                switch (actionCommand) {
                    case SETTING_COMMAND_SET_FAKE_720P:
                        isFake720P = true;
                        break;
                }
                break;

        }
    }

    /**
     * Requires at least 7 bytes, the four signature bytes at indices 0 to 3, and data[5] equal to
     * the full array length. For example, a 7-byte packet must carry 7 at index 5. Because data[5]
     * is a signed byte, packets longer than 127 bytes never pass.
     */
    private boolean checkIfIsValidHwActionCommand(byte[] data) {
        if (data.length >= 0x07 && data[0] == HW_ACTION_SIGNATURE_BYTE_1 && data[1] == HW_ACTION_SIGNATURE_BYTE_2
                && data[2] == HW_ACTION_SIGNATURE_BYTE_3 && data[3] == HW_ACTION_SIGNATURE_BYTE_4) {
            byte dataLength = data[5];
            if (data.length == dataLength)
                return true;
        }
        return false;
    }

    /**
     * Creates the snapshot folder if needed and names the shot by the current time to the second.
     * After calling takePicture it registers the ".jpg" path with the media scanner twice, once
     * through scanFile and once directly.
     */
    public void clickTackPhotos(int width, int height, int number) {
        File file = new File(Const.PHONE_SNAPSHOT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        Date date = new Date(System.currentTimeMillis());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String strTime = dateFormat.format(date);
        try {
            mVideoView.takePicture(file.getAbsolutePath(), strTime, width, height, number);
            scanFile(Const.PHONE_SNAPSHOT_PATH + "/" + strTime + ".jpg", this);
            MediaScannerConnection.scanFile(this,new String[]{(Const.PHONE_SNAPSHOT_PATH + "/" + strTime + ".jpg").toString()},null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When recording, it only stops. Otherwise it starts an ".avi" recording named by the current
     * time and registers that path with the media scanner. The folder is created before either
     * branch.
     */
    public void clickRecordVideo(int width, int height) {
        Date date = new Date(System.currentTimeMillis());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String strTime = dateFormat.format(date);
        File file = new File(Const.PHONE_RECORD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (recording) {
            mVideoView.stopRecordVideo();
        } else {
            try {
                mVideoView.startRecordVideo(Const.PHONE_RECORD_PATH, strTime + ".avi", width, height);
                scanFile(Const.PHONE_RECORD_PATH + "/" + strTime + ".avi", this);
                MediaScannerConnection.scanFile(this,new String[]{(Const.PHONE_RECORD_PATH + "/" + strTime +  ".avi").toString()},null,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playVoice() {
        if (isRing)
            SoundPlayUtils.play(4);//LongVideo
    }

    /**
     * Asks the media scanner to index the given path. The completion callback only logs the
     * scanned path.
     */
    private void scanFile(String path,Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }
}
