/*
 * Lets the user fly a drone live and also build, save and replay a list of preset flight steps.
 * Action buttons append named Arrange steps to the static arrangeList shown in a grid. The slot
 * menu stores that list in, or loads it from, one of three ArrangeListDataSave stores, and start()
 * replays a copy of it on a thread that moves the two on-screen JoystickControlViews through
 * arrangeAction. Apart from that, sendCommand's thread reads both sticks, the trim bars, the speed
 * factor and the roll override every 50 ms and sends an 8-value frame, but only while isOn and
 * isLoadEnd are set. Toggle state lives in view tags that onStart resets, and gravity, voice and
 * path steering each switch the others off when turned on.
 */
package com.belveza.yeeplane.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dash.Const;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.gosky.activities.PreviewActivity;
import com.belveza.yeeplane.adapter.ActionAdapter;
import com.belveza.yeeplane.adapter.ArrangeAdapter;
import com.belveza.yeeplane.entity.Arrange;
import com.belveza.yeeplane.entity.Control;
import com.belveza.yeeplane.persenter.ActionPresenter;
import com.belveza.yeeplane.persenter.inter.ActionView;
import com.belveza.yeeplane.utils.ArrangeListDataSave;
import com.belveza.yeeplane.utils.CMDSendUtil;
import com.belveza.yeeplane.utils.CommandListener;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.GSensor;
import com.belveza.yeeplane.utils.RecognizerUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;
import com.belveza.yeeplane.view.JoystickControlView;
import com.belveza.yeeplane.view.SeekBarControlView;
import com.belveza.yeeplane.view.path.TrackView;
import com.runtop.other.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses members it inherits rather than declares: layout_gosky_content, mVideoView, recording,
 * isrotate, videoRotationDegree, setVideoRotation and sendFlyControllerData. As an ActionView it
 * receives the video file list from ActionPresenter through callBack_loadVideos, and it returns
 * itself from getMyContext.
 */
public class ArrangeActionActivity extends PreviewActivity implements View.OnClickListener, ActionView {
    /**
     * The three slot entries of the menu bar. A tap either loads the matching saved list or stores
     * the current one, depending on isAddOrSave.
     */
    private TextView custom_one, custom_two, custom_three;
    public Button btn;
    /**
     * Cleared only by isStop. Once it is false, any thread made by start() skips the whole program
     * and just marks the run as finished.
     */
    private boolean isThread = true;
    /**
     * Checked before each step of a run. stop() clears it, and the start-execution button sets it
     * again before the next run begins.
     */
    private boolean mWorking = true;
    /**
     * True while no program is running. btn_clean empties the list only in this state, so the grid
     * is never cleared under a run; start's thread and stop() both set it back to true.
     */
    private boolean isExecute = true;
    /**
     * True while the control overlay is hidden. btn_iscontrolView shows the overlay and sets this
     * to false, and the next press reverses both.
     */
    private boolean isControlView = true;
    /**
     * True while the slot menu bar is open. btn_exit then closes the menu and re-enables the
     * buttons instead of finishing the activity.
     */
    private boolean isMenuBar = false;
    /**
     * Chooses what a slot tap does: btn_menu sets it so the slot is loaded, and btn_save clears it
     * so the current list is written into the slot.
     */
    private boolean isAddOrSave = true;
    private GridView arrangeGridview;
    /**
     * Static, so every instance of this activity shares one program list, and the list outlives an
     * instance until onDestroy clears it. The grid adapter, the slot save and load code and
     * start() all read this same list.
     */
    public static List<Arrange> arrangeList = new ArrayList<>();
    private LinearLayout layout_menubar;
    private RelativeLayout rela_action_set;
    private ScrollView mScrollView;
    private Context mContext;
    private String TAG = "zsr";
    private Thread mThread;
    ArrangeAdapter arrangeAdapter = null;
    public ActionPresenter actionPresenter;
    /**
     * Static adapter that callBack_loadVideos fills with the video files found by the presenter.
     */
    public static ActionAdapter adapter;
    /**
     * Read with Integer keys 1 to size by getInfo and addAction, so only entries stored under
     * those keys are reached. onDestroy clears it.
     */
    public static Map<Object, String> map = new HashMap<>();
    /**
     * Built during construction on the main thread, so runnables posted to it, such as
     * ScrollRunnable posted from the background thread of the start-execution case, run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Connected in onCreate and disconnected in onDestroy; scanFile(String, boolean) scans through
     * it.
     */
    private MediaScannerConnection mMediaScannerConnection;
    ArrangeListDataSave dataSave1;
    ArrangeListDataSave dataSave2;
    ArrangeListDataSave dataSave3;

    /**
     * Set in onCreate to the path of the app's internal files directory.
     */
    public static String fold = null;
    /**
     * Next view id handed out by createButton, incremented after each use.
     */
    int index = 0;
    /**
     * Fraction of the stick's half-range that getAileValue and getElevValue pass on: 0.3, 0.6 or
     * 1.0. The speed button sets it from its tag, while flip mode and the roll steps of
     * arrangeAction raise it to 1.0.
     */
    private float currentSpeed = 0.3f;


    JoystickControlView JoystickControlViewLeft;
    JoystickControlView JoystickControlViewRight;
    SeekBarControlView sbLeftDown;
    SeekBarControlView sbRightDown;
    SeekBarControlView sbRightUp;
    LinearLayout layoutContentJoyLeft;
    LinearLayout layoutContentSeekbarRight;
    LinearLayout layoutContentJoyRight;
    LinearLayout layoutContentSeekbarRightUp;
    LinearLayout layoutContentBottom;
    LinearLayout layoutContentSecond;
    LinearLayout layoutContentCentent;
    ImageView faruiBtnVoice;
    ImageView faruiBtn3d;
    ImageView faruiBtn3d2;
    ImageView faruiBtn3d3;
    ImageView faruiBtnPath;
    /**
     * Values sent in place of the right stick while is360RollResetModeReseting is set.
     * resetDefaultSpeed fills them with the snapped stick position and puts them back to 128 after
     * 300 ms.
     */
    private int mX360 = 128;
    private int mY360 = 128;

    ProgressBar faruiProgressbar;
    TextView faruiRecognizeText;
    ImageView faruiBtnExit;
    ImageView faruiBtnTakePic, faruiBtnTakePic2, faruiBtnTakePic3;
    ImageView faruiBtnVideo, faruiBtnVideo2, faruiBtnVideo3;
    ImageView faruiBtnFolder, faruiBtnFolder2, faruiBtnFolder3;
    ImageView faruiBtnHeight;
    ImageView faruiBtnSpeed;
    ImageView faruiBtnGravity;
    ImageView faruiBtnOff;
    ImageView faruiBtnMore;
    ImageView faruiBtnLight;
    ImageView faruiBtnFlyback;

    ImageView faruiBtnFlip;
    ImageView faruiBtnUp;
    ImageView faruiBtnStop;
    ImageView faruiBtnDown;
    ImageView faruiBtnRotate;
    ImageView faruiBtnNohead, faruiBtnFix;
    TrackView faruiTrackView;
    Chronometer faruiTvRecTime, faruiTvRecTime2, faruiTvRecTime3;
    ImageView faruiBtnBackground, faruiBtnBackground2, faruiBtnBackground3;
    RelativeLayout layoutContent;
    RelativeLayout layoutContent3d;
    LinearLayout layoutContentTop;
    LinearLayout layoutContent3dBg;
    RelativeLayout layoutContentControl;
    String recPath;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    double exitTime;
    int reconnectCount = 0;

    /**
     * Read once in onCreate from SaveData. Right-hand swaps the stick columns, auto-save stores
     * trim changes, and ring enables the button sounds.
     */
    private boolean isRightHand;
    private boolean isAutoSave;
    private boolean isRing;

    /**
     * False from loading() until onStartPlayback. The send loop and every button that needs the
     * drone return early while it is false.
     */
    boolean isLoadEnd = false;
    boolean isFirstLoad = true;
    /**
     * Mirrors the path button's tag. While it is true and the track view is being drawn on, the
     * first two frame values come from the track's touch point.
     */
    private boolean isPath;

    /**
     * isOn gates the send loop: the start-execution button and the control switch set it, while
     * onStart and onStop clear it. is3Dmode follows the video view's VR mode.
     */
    boolean isOn, is3Dmode;
    /**
     * isStopThread ends the send loop for good and is set in onDestroy. While isStopSend is true,
     * the loop skips frames.
     */
    boolean isStopThread, isStopSend;
    /**
     * While true, sendCommand sends mX360 and mY360 instead of the right stick's position.
     */
    boolean is360RollResetModeReseting = false;
    private WifiManager wifiManager;
    private RecognizerUtil recognizerUtil;
    private ImageView btn_start_execution;
    private ImageView btn_exit;
    private ImageView btn_clean;
    private ImageView btn_take_off;
    private ImageView btn_rise;
    private ImageView btn_forward;
    private ImageView btn_left_flight;
    private ImageView btn_left_deviation;
    private ImageView btn_forward_turn;
    private ImageView btn_turn_left;
    private ImageView btn_landing;
    private ImageView btn_turn_down;
    private ImageView btn_back;
    private ImageView btn_right_flight;
    private ImageView btn_right_deviation;
    private ImageView btn_tip_back;
    private ImageView btn_turn_right;
    private ImageView btn_iscontrolView;
    private ImageView btn_menu;
    private ImageView btn_save;
    private LinearLayout scrollContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dm.scaledDensity = dm.density;//使用此方法，字体设置为系统默认大小后仍不随系统字体调整变化
        // The screen's own layout is inflated into the container that PreviewActivity provides, so
        // the findViewById calls below find its views.
        final View view = getLayoutInflater().inflate(R.layout.activity_arrange_action, null);
        layout_gosky_content.addView(view);

        //view添加到父容器中

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Content of the scroll view that holds the program list. ScrollRunnable compares its
        // measured height with the scroll view's height to know how far it may scroll.
        scrollContent = (LinearLayout) findViewById(R.id.ll_addView);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        layout_menubar = (LinearLayout) findViewById(R.id.layout_menubar);
        rela_action_set = (RelativeLayout) findViewById(R.id.rela_action_set);
        btn_exit = (ImageView) findViewById(R.id.btn_exit);
        btn_start_execution = (ImageView) findViewById(R.id.btn_start_execution);
        btn_clean = (ImageView) findViewById(R.id.btn_clean);
        btn_take_off = (ImageView) findViewById(R.id.btn_take_off);
        btn_rise= (ImageView) findViewById(R.id.btn_rise);
        btn_forward= (ImageView) findViewById(R.id.btn_forward);
        btn_left_flight= (ImageView) findViewById(R.id.btn_left_flight);
        btn_left_deviation= (ImageView) findViewById(R.id.btn_left_deviation);
        btn_forward_turn= (ImageView) findViewById(R.id.btn_forward_turn);
        btn_turn_left= (ImageView) findViewById(R.id.btn_turn_left);
        btn_landing= (ImageView) findViewById(R.id.btn_landing);
        btn_turn_down= (ImageView) findViewById(R.id.btn_turn_down);
        btn_back= (ImageView) findViewById(R.id.btn_back);
        btn_right_flight= (ImageView) findViewById(R.id.btn_right_flight);
        btn_right_deviation= (ImageView) findViewById(R.id.btn_right_deviation);
        btn_tip_back= (ImageView) findViewById(R.id.btn_tip_back);
        btn_turn_right= (ImageView) findViewById(R.id.btn_turn_right);
        btn_iscontrolView= (ImageView) findViewById(R.id.btn_iscontrolView);
        btn_menu= (ImageView) findViewById(R.id.btn_menu);
        btn_save= (ImageView) findViewById(R.id.btn_save);
        custom_one = (TextView) findViewById(R.id.tv_custom_one);
        custom_two = (TextView) findViewById(R.id.tv_custom_two);
        custom_three = (TextView) findViewById(R.id.tv_custom_three);
        // Every button reports to onClick, which tells them apart by view id.
        btn_exit.setOnClickListener(this);
        btn_start_execution.setOnClickListener(this);
        btn_clean.setOnClickListener(this);
        btn_take_off.setOnClickListener(this);
        btn_rise.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_left_flight.setOnClickListener(this);
        btn_left_deviation.setOnClickListener(this);
        btn_forward_turn.setOnClickListener(this);
        btn_turn_left.setOnClickListener(this);
        btn_landing.setOnClickListener(this);
        btn_turn_down.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_right_flight.setOnClickListener(this);
        btn_right_deviation.setOnClickListener(this);
        btn_tip_back.setOnClickListener(this);
        btn_turn_right.setOnClickListener(this);
        btn_iscontrolView.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        custom_one.setOnClickListener(this);
        custom_two.setOnClickListener(this);
        custom_three.setOnClickListener(this);

        // Concatenating getFilesDir() with an empty string gives the directory's path as a string.
        fold = getFilesDir() + "";
        Log.d(TAG, "fold: " + fold + ", getFilesDir" + getFilesDir());
        // The presenter must exist before onStart, which calls its loadVideos.
        actionPresenter = new ActionPresenter(this);
        adapter = new ActionAdapter(this);
        arrangeGridview = (GridView) findViewById(R.id.arrange_gridview);
        // The adapter holds the static list itself. Adding to or clearing arrangeList and then
        // calling notifyDataSetChanged therefore refreshes the grid.
        arrangeAdapter = new ArrangeAdapter(arrangeList, this);
        arrangeGridview.setAdapter(arrangeAdapter);
        mContext = getApplicationContext();
        dataSave1 = new ArrangeListDataSave(mContext, "zsr");
        dataSave2 = new ArrangeListDataSave(mContext, "zsr2");
        dataSave3 = new ArrangeListDataSave(mContext, "zsr3");
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();

        // Must run before the listeners below and before onStart, because they use the joystick,
        // seek bar and button fields that setViewId assigns.
        setViewId();
        isAutoSave = SaveData.getAutoSave();
        isRightHand = SaveData.getRightHand();
        isRing = SaveData.getRing();

        Const.setFileFolder("HT_UFO", "Video", "Photo");

        JoystickControlViewLeft.setDirection(false);

        // Any movement of the left stick switches fly-back off, both on the button and in
        // ControlUtil. The tag cast assumes onStart has already given the button a boolean tag.
        JoystickControlViewLeft.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {

            @Override
            public void onMoveChange(float mX, float mY) {
                if ((boolean) faruiBtnFlyback.getTag()) {
                    faruiBtnFlyback.setSelected(false);
                    faruiBtnFlyback.setTag(false);
                    ControlUtil.setFlyBack(false);
                }
            }
        });

        JoystickControlViewRight.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {

            @Override
            public void onMoveChange(float mX, float mY) {
                // Both axes are scaled to 0..255, the range of a control frame value.
                int x = JoystickControlViewRight.getXValue(0, 255);
                int y = JoystickControlViewRight.getYValue(0, 255);

                // The outer quarters start at 191.25 and end at 63.75, so only a push near an edge
                // in flip mode triggers a roll. For x = 200 and y = 128, maxFilter gives 255 and
                // 128, resetDefaultSpeed sends those values for 300 ms, and the roll flag is
                // raised.
                if (x >= 255 * 0.75 || y >= 255 * 0.75 || x <= 255 * 0.25 || y <= 255 * 0.25) {
                    if ((boolean) faruiBtnFlip.getTag()) {
                        x = maxFilter(x);
                        y = maxFilter(y);
                        resetDefaultSpeed(x, y);
                        ControlUtil.setFly360Roll(true);
                    }
                }

                // In fly-back mode, a forward or backward push into the outer quarter of the Y
                // range cancels fly-back; sideways pushes leave it on.
                if ((boolean) faruiBtnFlyback.getTag()) {
                    if (y >= 255 * 0.75 || y <= 255 * 0.25) {
                        faruiBtnFlyback.setSelected(false);
                        faruiBtnFlyback.setTag(false);
                        ControlUtil.setFlyBack(false);
                    }
                }
            }
        });


        // Runs on the first layout pass, when the track view has its size, and then removes itself
        // so setSpeedLevel(1) is applied only once.
        faruiTrackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older
                // devices need the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    faruiTrackView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    faruiTrackView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                faruiTrackView.setSpeedLevel(1);
            }
        });

        recognizerUtil = new RecognizerUtil(getApplicationContext());

        // Voice commands become right-stick movements or clicks on the on-screen buttons, so they
        // reach the drone through the same send loop as manual input.
        recognizerUtil.setCommandListener(new CommandListener() {
            @Override
            public void flyTo(int type, String message) {
                // The stick is centred first, so each command starts from the middle. Types other
                // than 0 to 3 leave it centred until the reset.
                JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());
                // One sixth of the width in from an edge. For a 300 px stick the offset is 50, so
                // left moves to x = 50 and right moves to x = 250.
                int offset = JoystickControlViewRight.getWidth() / 6;
                switch (type) {
                    case 0: //left
                        JoystickControlViewRight.move(offset, JoystickControlViewRight.getCenterY());
                        break;
                    case 1: //right
                        JoystickControlViewRight.move(JoystickControlViewRight.getWidth() - offset, JoystickControlViewRight.getCenterY());
                        break;
                    // Up keeps the current X and puts Y at offset from the top. Down uses the
                    // width, not the height, to place Y near the bottom.
                    case 2://up
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), offset);
                        break;
                    case 3://down
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), JoystickControlViewRight.getWidth() - offset);
                        break;
                }
                // The stick is released after 3000 ms, whatever the type.
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 3000);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void flyUp(String message) {
                Log.d("test", "----------flyUp----------");
                // performClick runs the farui_btn_up case of onClick, so a voice command also
                // plays the click sound and cancels fly-back. The button stays highlighted for
                // 3000 ms.
                faruiBtnUp.performClick();
                faruiBtnUp.setSelected(true);
                faruiBtnUp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                        faruiBtnUp.setSelected(false);
                    }
                }, 3000);
            }

            @Override
            public void flyDown(String message) {
                Log.d("test", "----------flyDown----------");
                // Works like flyUp, but through the farui_btn_down case.
                faruiBtnDown.performClick();
                faruiBtnDown.setSelected(true);
                faruiBtnDown.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                        faruiBtnDown.setSelected(false);
                    }
                }, 3000);
            }
        });

        // Posted so that it runs after layout, when the widths and heights read below are known.
        sbRightUp.post(new Runnable() {
            @Override
            public void run() {
                // The up-trim bar is turned upright by rotating its layout by -90 degrees.
                layoutContentSeekbarRightUp.setRotation(-90.0f);
                // widthPixels is the screen width; the name screenH is kept as it stands.
                final int screenH = getResources().getDisplayMetrics().widthPixels;
                if (isRightHand) {
                    // Right-hand case: take a layout 400 px wide and 100 px high on a 1920 px
                    // screen. Then (1920 - 50) * 0.165 + 50 = 358.55, truncated to 358, so mOffset
                    // = 42 and the layout moves to x = -42.
                    int mOffset = layoutContentSeekbarRightUp.getWidth() - (int) ((screenH - layoutContentSeekbarRightUp.getHeight() / 2) * 0.165f + layoutContentSeekbarRightUp.getHeight() / 2);
                    layoutContentSeekbarRightUp.setX(-mOffset);

                    float x1 = layoutContentJoyLeft.getX();
                    float x2 = layoutContentJoyRight.getX();
                    // Right-hand mode also swaps the X positions of the two joystick columns.
                    layoutContentJoyLeft.setX(x2);
                    layoutContentJoyRight.setX(x1);

                } else {
                    // Left-hand case with the same 100 px height: 0.835 * (1920 - 50) = 1561.45,
                    // which gives x = 1561.
                    layoutContentSeekbarRightUp.setX((int) (0.835 * (screenH - layoutContentSeekbarRightUp.getHeight() / 2)));
                }
            }
        });

        // Each trim bar's progress runs from 0 to MAX - MIN. Adding MIN later turns progress back
        // into a control value, so progress 0 sends MIN and full progress sends MAX.
        sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
        sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
        sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);

        // Saved trim progress is restored at start-up; click stores it again when auto-save is on.
        sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
        sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
        sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());

        // Each bar's minus and plus buttons repeat while held; see OnTouchClickListener.
        bindCsbhEvent(sbRightDown);
        bindCsbhEvent(sbRightUp);
        bindCsbhEvent(sbLeftDown);
        // Must be initialised before playVoice or the photo button call SoundPlayUtils.play.
        SoundPlayUtils.init(getApplication());
        // The sensor is prepared here; the gravity button later turns it on and off through
        // onResume and onPause.
        mGSensor.initSensor(this);
        // Starts the control-frame thread once per creation. It keeps running, idle while isOn or
        // isLoadEnd is false, until onDestroy sets isStopThread.
        sendCommand();
        Log.d("test", toString() + "     task id = " + getTaskId());

        // Tapping a cell only highlights it. start() calls this same listener to mark the step
        // being run.
        arrangeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Log.d("onItemClick", "i: " + i);
                arrangeAdapter.setSeclection(i);
                arrangeAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onStart() {
        // The results arrive in callBack_loadVideos.
        actionPresenter.loadVideos();
        Log.d("test", "start loadVideo");
        isFirstLoad = true;
        // Marks the video as not ready, so frames and connection-dependent buttons wait for
        // onStartPlayback. isFirstLoad was just set, so the loading background shows again on each
        // start.
        loading();
        super.onStart();

        // Each start resets the layout to the normal, non-3D view, with the control overlay and
        // the second button row hidden.
        layoutContent.setVisibility(View.VISIBLE);
        layoutContent3d.setVisibility(View.INVISIBLE);

        JoystickControlViewLeft.setDefaultPosition(2);

        layoutContentBottom.setVisibility(View.GONE);
        faruiBtnVoice.setVisibility(View.INVISIBLE);

        faruiBtnFlip.setVisibility(View.INVISIBLE);

        layoutContentControl.setVisibility(View.INVISIBLE);
        faruiTvRecTime.setVisibility(View.GONE);
        layoutContentSecond.setVisibility(View.INVISIBLE);

        // Each toggle keeps its state in its view tag: a boolean for the switches, and 1 to 3 for
        // the speed. onClick casts these tags, so they must be set here before any click.
        faruiBtnGravity.setTag(false);
        faruiBtnGravity.setSelected(false);

        faruiBtnOff.setTag(false);
        faruiBtnOff.setImageResource(R.mipmap.btn_off);
        isOn = false;

        // Speed level 1 goes with currentSpeed 0.3.
        faruiBtnSpeed.setTag(1);
        faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
        currentSpeed = 0.3f;

        faruiBtnFlip.setTag(false);
        faruiBtnFlip.setSelected(false);

        faruiBtnHeight.setTag(false);
        faruiBtnHeight.setSelected(false);

        faruiBtnNohead.setTag(false);
        faruiBtnNohead.setSelected(false);
        ControlUtil.setFlyNoHead(false);

        faruiBtnPath.setTag(false);
        faruiBtnPath.setSelected(false);
        isPath = false;

        layoutContentJoyRight.setVisibility(View.VISIBLE);
        faruiTrackView.setVisibility(View.INVISIBLE);
        faruiTrackView.reset();

        faruiBtnMore.setTag(false);
        faruiBtnMore.setSelected(false);

        // The light is the only switch that starts in the on state.
        faruiBtnLight.setTag(true);
        ControlUtil.setLight(true);
        faruiBtnLight.setSelected(true);

        faruiBtnFlyback.setTag(false);
        faruiBtnFlyback.setSelected(false);
        ControlUtil.setFlyBack(false);

        faruiBtnVoice.setTag(false);
        faruiBtnVoice.setSelected(false);

        faruiBtn3d.setTag(false);
        faruiBtn3d.setSelected(false);
        // VR mode is switched off here; onStop clears only the is3Dmode flag.
        mVideoView.setVrMode(false);

        faruiBtnVideo.setTag(false);
        faruiBtnVideo.setSelected(false);
        faruiBtnVideo2.setSelected(false);
        faruiBtnVideo3.setSelected(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dm.scaledDensity = dm.density;//使用此方法，字体设置为系统默认大小后仍不随系统字体调整变化
    }

    @Override
    public void onClick(View v) {
        // Reused by the action-button cases to build the step they append.
        Arrange arrange = null;
        switch (v.getId()) {
            case R.id.btn_exit:
                // With the slot menu open, exit only closes the menu; otherwise the activity
                // finishes.
                if (isMenuBar) {
                    setEnable(true);
                    layout_menubar.setVisibility(View.GONE);
                    isMenuBar = false;
                } else {
                    ArrangeActionActivity.this.finish();
                }
                break;
            case R.id.btn_start_execution:
                // A run needs the video connection to be up.
                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // One run at a time: stop ends the one going on.
                if (mThread != null && mThread.isAlive()) {
                    return;
                }
                // Scrolls the program list back to the top before ScrollRunnable starts moving it
                // down.
                new Handler()
                        .post(new Runnable() {

                            @Override
                            public void run() {
                                mScrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });

                // isOn lets the send loop transmit the stick positions that the steps produce.
                isOn=true;
                JoystickControlViewLeft.setCanReset(true);
                // mWorking must be set again, because stop() leaves it false.
                mWorking = true;
                ArrangeActionActivity.this.start();
                // Marks a run as active, so btn_clean ignores presses until the run ends.
                ArrangeActionActivity.this.isExecute = false;

                // Waits 1500 ms, the same delay as before the first step, and then starts the
                // auto-scroll on the UI thread through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.currentThread().sleep(1500);
                            mHandler.post(ScrollRunnable);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
                // Only logs the contents of map.
                getInfo();

                break;
            case R.id.btn_save:
                // Save and menu both open the slot bar and grey out the other buttons; they differ
                // only in isAddOrSave.
                setEnable(false);
                layout_menubar.setVisibility(View.VISIBLE);
                isMenuBar = true;
                isAddOrSave = false;
                break;
            case R.id.btn_menu:
                setEnable(false);
                layout_menubar.setVisibility(View.VISIBLE);
                isMenuBar = true;
                isAddOrSave = true;
                break;
            case R.id.tv_custom_one:
                if (isAddOrSave) {
                    // The list is cleared before the slot is read, so an empty or unreadable slot
                    // leaves the program empty.
                    arrangeList.clear();
                    Log.d("dataSave1", "list: " + dataSave1.getDataList("datalist1").toString() + ", \n list = " + dataSave1.getDataList("datalist1"));
                    // Each slot has its own ArrangeListDataSave file, since saving clears the
                    // file, and its own key datalist1..3. An empty slot is recognised by its
                    // string form being "[]".
                    if (dataSave1.getDataList("datalist1").toString().equals("[]")) {
                        // The toast says that slot one has no stored data yet, and the menu then
                        // closes as it does after a load.
                        Toast.makeText(this, "自定义一还未存储数据", Toast.LENGTH_SHORT).show();
                        setEnable(true);
                        layout_menubar.setVisibility(View.GONE);
                        isMenuBar = false;
                        return;
                    }
                    try {
                        // The stored list's string form is parsed as a JSON array. Each element
                        // needs actionName and picAddress fields; otherwise the JSONException
                        // stops the loop and keeps the steps read so far.
                        JSONArray jsonArray = new JSONArray(dataSave1.getDataList("datalist1").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {//遍历jsonArray
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Arrange arrange1 = new Arrange();
                            arrange1.setActionName(jsonObject.getString(("actionName")));
                            arrange1.setPicAddress(jsonObject.getString("picAddress"));
                            arrangeList.add(arrange1);
                        }
                    Log.d("dataSave", "arrangeList: " +arrangeList.toString());
                        // A new adapter over the same static list replaces the old one on the
                        // grid.
                        arrangeAdapter = new ArrangeAdapter(arrangeList, this);
                        arrangeGridview.setAdapter(arrangeAdapter);
                        arrangeAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // An empty ArrayList prints as "[]", so an empty program is refused and the
                    // slot keeps its earlier content. The toast reports that there is nothing to
                    // store.
                    if (arrangeList.toString().equals("[]")) {
                        Toast.makeText(this, "存储数据为空", Toast.LENGTH_SHORT).show();
                        setEnable(true);
                        layout_menubar.setVisibility(View.GONE);
                        isMenuBar = false;
                        return;
                    }
                    // Saving overwrites the slot with the current steps, and the toast reports
                    // success.
                    dataSave1.setDataList("datalist1", arrangeList);
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                }
                setEnable(true);
                layout_menubar.setVisibility(View.GONE);
                isMenuBar = false;
                break;
            // Slot two repeats the slot-one logic, using dataSave2 and key datalist2.
            case R.id.tv_custom_two:
                if (isAddOrSave) {
                    arrangeList.clear();
                    Log.d("dataSave2", "list: " + dataSave2.getDataList("datalist2").toString() + ", \n list = " + dataSave2.getDataList("datalist2"));
                    if (dataSave2.getDataList("datalist2").toString().equals("[]")) {
                        Toast.makeText(this, "自定义二还未存储数据", Toast.LENGTH_SHORT).show();
                        setEnable(true);
                        layout_menubar.setVisibility(View.GONE);
                        isMenuBar = false;
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(dataSave2.getDataList("datalist2").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {//遍历jsonArray
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            arrange = new Arrange();
                            arrange.setActionName(jsonObject.getString(("actionName")));
                            arrange.setPicAddress(jsonObject.getString("picAddress"));
                            arrangeList.add(arrange);
                        }
                        Log.d("dataSave", "arrangeList: " +arrangeList.toString());
                        arrangeAdapter = new ArrangeAdapter(arrangeList, this);
                        arrangeGridview.setAdapter(arrangeAdapter);
                        arrangeAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (arrangeList.toString().equals("[]")) {
                        Toast.makeText(this, "存储数据为空", Toast.LENGTH_SHORT).show();
                        setEnable(true);
                        layout_menubar.setVisibility(View.GONE);
                        isMenuBar = false;
                        return;
                    }
                    dataSave2.setDataList("datalist2", arrangeList);
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                }
                setEnable(true);
                layout_menubar.setVisibility(View.GONE);
                isMenuBar = false;
                break;
            // Slot three repeats the slot-one logic, using dataSave3 and key datalist3.
            case R.id.tv_custom_three:
                if (isAddOrSave) {
                    arrangeList.clear();
                    Log.d("dataSave3", "list: " + dataSave3.getDataList("datalist3").toString() + ", \n list = " + dataSave3.getDataList("datalist3"));
                    if (dataSave3.getDataList("datalist3").toString().equals("[]")) {
                        Toast.makeText(this, "自定义三还未存储数据", Toast.LENGTH_SHORT).show();
                        setEnable(true);
                        layout_menubar.setVisibility(View.GONE);
                        isMenuBar = false;
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(dataSave3.getDataList("datalist3").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {//遍历jsonArray
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            arrange = new Arrange();
                            arrange.setActionName(jsonObject.getString(("actionName")));
                            arrange.setPicAddress(jsonObject.getString("picAddress"));
                            arrangeList.add(arrange);
                        }
                        Log.d("dataSave", "arrangeList: " +arrangeList.toString());
                        arrangeAdapter = new ArrangeAdapter(arrangeList, this);
                        arrangeGridview.setAdapter(arrangeAdapter);
                        arrangeAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (arrangeList.toString().equals("[]")) {
                        Toast.makeText(this, "存储数据为空", Toast.LENGTH_SHORT).show();
                        setEnable(true);
                        layout_menubar.setVisibility(View.GONE);
                        isMenuBar = false;
                        return;
                    }
                    dataSave3.setDataList("datalist3", arrangeList);
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                }
                setEnable(true);
                layout_menubar.setVisibility(View.GONE);
                isMenuBar = false;
                break;
            // Each action button appends one step. The step holds the action name, which must
            // match a case in arrangeAction, and the icon's resource id as a decimal string for
            // the grid cell. Steps added during a run join the list but not the copy being run.
            case R.id.btn_forward_turn:
                arrange = new Arrange();
                arrange.setActionName("forward_turn");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_forward_turn));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_clean:
                // Ignored while a run is active.
                if (isExecute) {
                        Log.d("removeViewAt", "arrangeList.size: " + arrangeList.size());
                    if (arrangeList.size() > 0) {
                        arrangeList.clear();
                        arrangeAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btn_forward:
                arrange = new Arrange();
                arrange.setActionName("forward");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_forward));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_landing:
                arrange = new Arrange();
                arrange.setActionName("landing");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_landing));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_tip_back:
                arrange = new Arrange();
                arrange.setActionName("tip_back");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_tip_back));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_back:
                arrange = new Arrange();
                arrange.setActionName("back");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_back));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_turn_down:
                arrange = new Arrange();
                arrange.setActionName("turn_down");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_turn_down));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_turn_left:
                arrange = new Arrange();
                arrange.setActionName("turn_left");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_turn_left));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_turn_right:
                arrange = new Arrange();
                arrange.setActionName("turn_right");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_turn_right));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_right_deviation:
                arrange = new Arrange();
                arrange.setActionName("right_deviation");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_right_deviation));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_right_flight:
                arrange = new Arrange();
                arrange.setActionName("right_flight");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_right_flight));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_left_deviation:
                arrange = new Arrange();
                arrange.setActionName("left_deviation");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_left_deviation));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_left_flight:
                arrange = new Arrange();
                arrange.setActionName("left_flight");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_left_flight));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_take_off:
                arrange = new Arrange();
                arrange.setActionName("take_off");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_take_off));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_rise:
                arrange = new Arrange();
                arrange.setActionName("rise");
                arrange.setPicAddress(String.valueOf(R.mipmap.aa_rise));
                arrangeList.add(arrange);
                arrangeAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_iscontrolView:
                // The first press shows the control overlay with the on icon; the next press hides
                // it again.
                if (isControlView) {
                    layoutContentControl.setVisibility(View.VISIBLE);
                    btn_iscontrolView.setImageResource(R.mipmap.aa_on);
                    isControlView = false;
                } else {
                    layoutContentControl.setVisibility(View.INVISIBLE);
                    btn_iscontrolView.setImageResource(R.mipmap.aa_off);
                    isControlView = true;
                }
                break;
            case R.id.farui_btn_exit:
                // Finishes at once, without the double-press check that the back key uses.
                playVoice();
                ArrangeActionActivity.this.finish();
                break;

            case R.id.farui_btn_stop:
                // Ends any running program first, then clears roll and fly-back before calling
                // ControlUtil.setFlyStop.
                stop();
                if (faruiBtnFlip.isSelected()) {
                    ControlUtil.setFly360Roll(false);
                    faruiBtnFlip.setSelected(false);
                }
                ControlUtil.setFlyBack(false);
                faruiBtnFlyback.setTag(false);
                faruiBtnFlyback.setSelected(false);
                ControlUtil.setFlyStop();
                break;

            case R.id.farui_btn_takePic:
            case R.id.farui_btn_takePic2:
            case R.id.farui_btn_takePic3:
                // The re-enable is posted before the connection check, so the three photo buttons
                // come back after 1000 ms even when the check returns early.
                faruiBtnTakePic.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnTakePic.setEnabled(true);
                        faruiBtnTakePic2.setEnabled(true);
                        faruiBtnTakePic3.setEnabled(true);
                    }
                }, 1000);
                faruiBtnTakePic.setEnabled(false);
                faruiBtnTakePic2.setEnabled(false);
                faruiBtnTakePic3.setEnabled(false);

                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The snapshot folder is created on first use.
                File file = new File(Const.PHONE_SNAPSHOT_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Date date = new Date(System.currentTimeMillis());
                // File names have one-second resolution. The 1000 ms button lock keeps two shots
                // from this screen from falling in the same second and getting the same name.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String fileName = format.format(date);
                try {
                    // The path scanned below adds .jpg to the name, and both scan calls ask the
                    // media store to index that path.
                    mVideoView.takePicture(file.getAbsolutePath(), fileName, -1, -1, 1);
                    Log.d("mVideoView", "file: file://" + Const.PHONE_SNAPSHOT_PATH + "/" + fileName + ".jpg");
                    scanFile(Const.PHONE_SNAPSHOT_PATH + "/" + fileName + ".jpg", this);
                    MediaScannerConnection.scanFile(this, new String[]{(Const.PHONE_SNAPSHOT_PATH + "/" + fileName + ".jpg").toString()}, null, null);
                } catch (IOException e) {

                    e.printStackTrace();
                }
                // The shutter sound plays only when ring is on, and only after the connection
                // check has passed.
                if (isRing) {
                    SoundPlayUtils.play(2);
                }
                break;

            case R.id.farui_btn_video:
            case R.id.farui_btn_video2:
            case R.id.farui_btn_video3:
                faruiBtnVideo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVideo.setEnabled(true);
                    }
                }, 1000);
                playVoice();

                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The recording is named to the second, in the same format as photos.
                Date receDate = new Date(System.currentTimeMillis());
                SimpleDateFormat formatRece = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String recFileName = formatRece.format(receDate);
                File filePathRec = new File(Const.PHONE_RECORD_PATH);
                if (!filePathRec.exists()) {
                    filePathRec.mkdirs();
                }

                // recPath names this recording. videoRecordCallBack refreshes the media store with
                // that path.
                if (!recording) {
                    recPath = String.format("%s/%s.avi", Const.PHONE_RECORD_PATH, recFileName);
                }
                // One button both starts and stops recording: recording, kept by PreviewActivity,
                // decides which. The video view reports the outcome through videoRecordCallBack.
                if (recording) {
                    mVideoView.stopRecordVideo();
                } else {
                    try {
                        // Recording is requested at 1920 x 1080 into the record folder, and the
                        // media scan runs right after the start request.
                        mVideoView.startRecordVideo(Const.PHONE_RECORD_PATH, recFileName, 1920, 1080);
                        scanFile(recPath, this);
                        MediaScannerConnection.scanFile(this, new String[]{recPath}, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.farui_btn_folder:
            case R.id.farui_btn_folder2:
            case R.id.farui_btn_folder3:

                // Ignored while either stick is being touched, so a drag that crosses the button
                // does not leave the screen.
                if (JoystickControlViewLeft.isTouch || JoystickControlViewRight.isTouch) {
                    return;
                }
                playVoice();
                // FileFromPickActivity receives the extra activityName with the value "fpv". VR
                // mode is switched off when the screen is left while in 3D.
                Intent intent = new Intent(ArrangeActionActivity.this, FileFromPickActivity.class);
                intent.putExtra("activityName", "fpv");
                startActivity(intent);
                if (is3Dmode) {
                    mVideoView.setVrMode(false);
                }
                break;

            case R.id.farui_btn_speed:
                // Cycles 1, 2, 3 and back to 1. For example, tag 3 gives 4, which wraps to 1 and
                // sets a speed of 0.3.
                int speedNum = (int) faruiBtnSpeed.getTag() + 1;
                if (speedNum >= 4) {
                    speedNum = 1;
                }
                faruiBtnSpeed.setTag(speedNum);
                playVoice();
                // The three levels scale the right stick's range around 127.5. A speed of 0.3
                // gives 89..166, 0.6 gives 51..204, and 1.0 gives the full 0..255; see
                // getElevValue.
                switch (speedNum) {
                    case 1:
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
                        currentSpeed = 0.3f;
                        break;
                    case 2:
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_six);
                        currentSpeed = 0.6f;
                        break;
                    case 3:
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_ten);
                        currentSpeed = 1.0f;
                        break;
                }
                break;

            case R.id.farui_btn_gravity:
                playVoice();
                // Gravity, path and voice steering all drive the right stick, so turning gravity
                // on first switches off whichever of path or voice is active.
                if (!mGSensor.isOpen()) {

                    if ((boolean) faruiBtnPath.getTag()) {
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        isPath = false;
                        layoutContentJoyRight.setVisibility(View.VISIBLE);
                        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                        faruiTrackView.setVisibility(View.INVISIBLE);
                        faruiTrackView.reset();
                    } else if ((boolean) faruiBtnVoice.getTag()) {
                        faruiBtnVoice.setSelected(false);
                        faruiBtnVoice.setTag(false);
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        recognizerUtil.stopRecognize();
                        faruiRecognizeText.setVisibility(View.GONE);
                    }

                    // The right stick stops taking touches and follows the phone's tilt through
                    // mGSensor.onOrientation.
                    JoystickControlViewRight.setCanTouch(false);
                    mGSensor.onResume();
                    faruiBtnGravity.setSelected(true);
                } else {
                    // Turning gravity off gives the stick back to the finger and centres it.
                    JoystickControlViewRight.setCanTouch(true);
                    JoystickControlViewRight.reset();
                    mGSensor.onPause();
                    faruiBtnGravity.setSelected(false);
                }
                break;

            case R.id.farui_btn_off:
                playVoice();
                // Main control switch. On shows the control overlay and the flip button and lets
                // the send loop run; off hides them and stops sending.
                boolean isClose = (boolean) faruiBtnOff.getTag();
                if (isClose) {
                    faruiBtnOff.setImageResource(R.mipmap.btn_off);
                    layoutContentControl.setVisibility(View.GONE);
                    layoutContentBottom.setVisibility(View.GONE);
                    isOn = false;
                    faruiBtnFlip.setVisibility(View.INVISIBLE);
                    faruiBtnVoice.setVisibility(View.INVISIBLE);
                } else {
                    faruiBtnOff.setImageResource(R.mipmap.btn_on);
                    faruiBtnFlip.setVisibility(View.VISIBLE);
                    layoutContentControl.setVisibility(View.VISIBLE);
                    isOn = true;
                    // The bottom row and the voice button appear only when both this switch and
                    // the height button are on.
                    if ((boolean) faruiBtnHeight.getTag()) {
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                        layoutContentBottom.setVisibility(View.VISIBLE);
                    }
                }
                faruiBtnOff.setTag(!isClose);
                break;

            case R.id.farui_btn_more:
                playVoice();
                // Shows or hides the second button row.
                boolean isShow = (boolean) faruiBtnMore.getTag();
                if (isShow) {
                    layoutContentSecond.setVisibility(View.INVISIBLE);
                } else {
                    layoutContentSecond.setVisibility(View.VISIBLE);
                }
                faruiBtnMore.setTag(!isShow);
                faruiBtnMore.setSelected(!isShow);

                break;

            case R.id.farui_btn_light:
                playVoice();
                // Toggles the light and passes the new state to ControlUtil.
                boolean isOpen = (boolean) faruiBtnLight.getTag();
                faruiBtnLight.setTag(!isOpen);
                faruiBtnLight.setSelected(!isOpen);
                ControlUtil.setLight(!isOpen);
                break;

            case R.id.farui_btn_flyback:
                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Fly-back is refused while flip, path or voice mode is on.
                if ((boolean) faruiBtnFlip.getTag()) {
                    return;
                }

                if (isPath) {
                    return;
                }

                if ((boolean) faruiBtnVoice.getTag()) {
                    return;
                }

                // Fly-back toggles only when the left stick's Y, on a 0..100 scale, is above 40.
                int y = JoystickControlViewLeft.getYValue(0, 100);
                if (y > 40) {
                    playVoice();
                    boolean isOpen2 = (boolean) faruiBtnFlyback.getTag();
                    faruiBtnFlyback.setTag(!isOpen2);
                    faruiBtnFlyback.setSelected(!isOpen2);
                    ControlUtil.setFlyBack(!isOpen2);
                }

                break;

            case R.id.farui_btn_3d:
            case R.id.farui_btn_3d2:
            case R.id.farui_btn_3d3:
                playVoice();
                // The three 3D buttons share state through faruiBtn3d's tag and all show it. The
                // VR mode itself is flipped from the video view's current mode.
                boolean isVr = !(boolean) faruiBtn3d.getTag();
                faruiBtn3d.setTag(isVr);
                faruiBtn3d.setSelected(isVr);

                faruiBtn3d2.setSelected(isVr);
                faruiBtn3d3.setSelected(isVr);
                is3Dmode = mVideoView.isVrMode();

                is3Dmode = !is3Dmode;
                mVideoView.setVrMode(is3Dmode);
                Log.d("VrMode", "is3Dmode=" + is3Dmode);
                if (is3Dmode) {
                    layoutContent3d.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    // In 3D the background layout stays visible until the video is playing.
                    if (isLoadEnd) {
                        layoutContent3dBg.setVisibility(View.GONE);
                    } else {
                        layoutContent3dBg.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutContent3d.setVisibility(View.GONE);
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutContent3dBg.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.farui_btn_voice:
                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                playVoice();
                // Voice needs the right stick, so switching it on first turns off gravity or path,
                // whichever is on.
                boolean isOpen3 = (boolean) faruiBtnVoice.getTag();
                faruiBtnVoice.setTag(!isOpen3);
                faruiBtnVoice.setSelected(!isOpen3);
                faruiBtnVoice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVoice.setEnabled(true);
                    }
                }, 1000);

                if (!isOpen3) {

                    if (mGSensor.isOpen()) {
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else if (isPath) {
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        isPath = false;
                        layoutContentJoyRight.setVisibility(View.VISIBLE);
                        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                        faruiTrackView.setVisibility(View.INVISIBLE);
                        faruiTrackView.reset();
                    }

                    JoystickControlViewRight.setCanTouch(false);
                    JoystickControlViewRight.reset();
                    // Listening starts with the stick locked and centred. The hint text is cleared
                    // after 5000 ms, but the text view stays visible until voice is turned off.
                    recognizerUtil.startRecognize();
                    faruiRecognizeText.setVisibility(View.VISIBLE);
                    faruiRecognizeText.setText(R.string.ic_voice_tips);
                    faruiRecognizeText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faruiRecognizeText.setText("");
                        }
                    }, 5000);

                } else {
                    JoystickControlViewRight.setCanTouch(true);
                    JoystickControlViewRight.reset();
                    recognizerUtil.stopRecognize();
                    faruiRecognizeText.setVisibility(View.GONE);
                }
                break;

            case R.id.farui_btn_nohead:
                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }

                playVoice();
                // Toggles headless mode on the button and in ControlUtil.
                boolean isOpen4 = !(boolean) faruiBtnNohead.getTag();
                faruiBtnNohead.setSelected(isOpen4);
                faruiBtnNohead.setTag(isOpen4);
                ControlUtil.setFlyNoHead(isOpen4);
                break;

            case R.id.farui_btn_fix:
                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Calibration is refused while either stick is being touched.
                if (JoystickControlViewLeft.isTouch || JoystickControlViewRight.isTouch) {
                    return;
                }
                playVoice();
                ControlUtil.setFlyCalibration();
                break;

            case R.id.farui_btn_up:
                playVoice();
                // The climb command also cancels fly-back, on the button and in ControlUtil; the
                // descend case below does the same.
                ControlUtil.setFlyUp();
                ControlUtil.setFlyBack(false);
                faruiBtnFlyback.setTag(false);
                faruiBtnFlyback.setSelected(false);
                break;

            case R.id.farui_btn_down:
                playVoice();
                ControlUtil.setFlyDown();
                ControlUtil.setFlyBack(false);
                faruiBtnFlyback.setTag(false);
                faruiBtnFlyback.setSelected(false);
                break;

            case R.id.farui_btn_rotate:
                // Here the click sound plays before the connection check, unlike the other
                // buttons.
                playVoice();
                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("isrotate", "isrotate=" + isrotate);
                // The button is locked for 1500 ms after each press.
                faruiBtnRotate.setEnabled(false);
                faruiBtnRotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnRotate.setEnabled(true);
                    }
                }, 1500);

                // Without isrotate, which comes from PreviewActivity, the picture turns by 180
                // degrees: 0 becomes 180, and 180 + 180 = 360 wraps to 0. With isrotate, a
                // constant 5-value frame is sent instead.
                if (!isrotate) {
                    videoRotationDegree += 180;
                    videoRotationDegree %= 360;
                    setVideoRotation(videoRotationDegree);
                } else {
                    int[] controlIntegers = new int[5];
                    byte[] controlBytes = new byte[controlIntegers.length];
                    controlIntegers[0] = 0x55;
                    controlIntegers[1] = 1;
                    controlIntegers[2] = 2;
                    controlIntegers[3] = 3;
                    controlIntegers[4] = 0xcc;
                    // Each value is narrowed to a byte; 0xcc becomes a negative byte with the same
                    // low 8 bits.
                    for (int i = 0; i < controlIntegers.length; i++) {
                        controlBytes[i] = (byte) controlIntegers[i];
                    }
                    sendFlyControllerData(controlBytes);
                    Log.d("rotate", Arrays.toString(controlIntegers) + "");
                }
                break;

            case R.id.farui_btn_height:
                playVoice();
                // The height button also passes its state to the left stick's setCanReset. The
                // bottom row shows only when the control switch is on as well.
                boolean isOpen5 = !(boolean) faruiBtnHeight.getTag();
                faruiBtnHeight.setTag(isOpen5);
                faruiBtnHeight.setSelected(isOpen5);
                JoystickControlViewLeft.setCanReset(isOpen5);
                Log.d("boo", "isHeight=" + isOpen5);
                if ((boolean) faruiBtnOff.getTag()) {
                    if (isOpen5) {
                        layoutContentBottom.setVisibility(View.VISIBLE);
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                    } else {
                        layoutContentBottom.setVisibility(View.GONE);
                        faruiBtnVoice.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            case R.id.farui_btn_flip:
                if (!isLoadEnd){
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Flip needs the connection and is refused during fly-back or path mode.
                boolean isFlyback = (boolean) faruiBtnFlyback.getTag();
                if (isFlyback || isPath) {
                    return;
                }
                playVoice();
                boolean isOpen6 = !(boolean) faruiBtnFlip.getTag();
                faruiBtnFlip.setTag(isOpen6);
                faruiBtnFlip.setSelected(isOpen6);
                // Flip mode raises the speed factor to 1.0, so the frames carry the stick's full
                // 0..255 range. Turning flip off clears the roll flag and restores the speed from
                // the speed button's tag.
                if (isOpen6) {
                    currentSpeed = 1.0f;
                    Log.d("getInfo", "isOpen111: " + isOpen6);
                } else {
                    ControlUtil.setFly360Roll(false);
                    Log.d("getInfo", "isOpen222: " + isOpen6);
                    int num = (Integer) faruiBtnSpeed.getTag();
                    switch (num) {
                        case 1:
                            currentSpeed = 0.3f;
                            break;
                        case 2:
                            currentSpeed = 0.6f;
                            break;
                        case 3:
                            currentSpeed = 1.0f;
                            break;
                    }
                }
                break;

            case R.id.farui_btn_path:
                // Path mode is refused during fly-back or flip.
                if ((boolean) faruiBtnFlyback.getTag()) {
                    return;
                }

                if ((boolean) faruiBtnFlip.getTag()) {
                    return;
                }

                playVoice();
                boolean isOpen7 = !(boolean) faruiBtnPath.getTag();
                faruiBtnPath.setTag(isOpen7);
                faruiBtnPath.setSelected(isOpen7);
                isPath = isOpen7;
                if (isOpen7) {

                    // Turning path on switches off gravity (giving both sticks back to touch) or
                    // voice. It then swaps the right stick and its up-trim bar for the track view.
                    if (mGSensor.isOpen()) {
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewLeft.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else if ((boolean) faruiBtnVoice.getTag()) {
                        faruiBtnVoice.setSelected(false);
                        faruiBtnVoice.setTag(false);
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        recognizerUtil.stopRecognize();
                        faruiRecognizeText.setVisibility(View.GONE);
                    }

                    layoutContentJoyRight.setVisibility(View.INVISIBLE);
                    layoutContentSeekbarRightUp.setVisibility(View.INVISIBLE);
                    faruiTrackView.setVisibility(View.VISIBLE);
                } else {
                    // Turning path off brings the stick back and clears the drawn track.
                    layoutContentJoyRight.setVisibility(View.VISIBLE);
                    layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                    faruiTrackView.setVisibility(View.INVISIBLE);
                    faruiTrackView.reset();
                }
                break;
        }
    }


    // 创建一个按钮，文字为给定的字符串资源id
    protected View createButton(String textResId) {
        // Ids come from the index counter, so they start at 0 and rise by one per call. textResId
        // must be the decimal string of a string resource id; any other text throws
        // NumberFormatException.
        btn = new Button(this);
        // 添加ID
        btn.setId(index++);
        Log.d("removeViewAt", "id is = " + btn.getId() + ", index = " + index);
        // 设置控件宽高
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(layoutparams);
        Log.d("removeViewAt", "createButton: " + Integer.valueOf(textResId));
        // Integer.valueOf gives an Integer, which Java unboxes to call setText(int), the
        // resource-id overload.
        btn.setText(Integer.valueOf(textResId));
        return btn;
    }

    /**
     * Runs the programmed list, as it stands when the run starts, on a background thread. Each
     * step waits 1500 ms, calls arrangeAction, and then highlights its grid cell on the UI thread
     * through the grid's own item-click listener. stop() and isStop() interrupt the thread, which
     * ends the loop.
     */
    private void start() {
        final List<Arrange> steps = new ArrayList<>(arrangeList);
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Once isStop has run, a thread made later ends without running any step.
                if (isThread) {
                    Log.d("arrangeList", "size: " + ArrangeActionActivity.arrangeList.size() + ", list = " + arrangeList.toString());
                    for (int i = 0; i < steps.size(); i++) {
                        Log.d("arrangeList", "打开定高: " + steps.get(i).getActionName());
                        try {
                            // The 1500 ms sleep comes before each step, so the first action starts
                            // 1.5 s after the press and steps start 1.5 s apart. Each
                            // arrangeAction move is released after 1000 ms, which leaves about 500
                            // ms centred between steps.
                            Thread.currentThread().sleep(1500);
                            // An interrupt that lands outside a sleep leaves the interrupted flag
                            // set, so the next sleep throws at once; mWorking keeps the step in
                            // between from running.
                            if (mWorking) {
                                arrangeAction(steps.get(i).getActionName());
                                // The index is copied to a final local so the UI runnable can use
                                // it.
                                final int finalI = i;
                                ArrangeActionActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The highlight goes through the grid's click listener on
                                        // the UI thread, the same path a tap takes.
                                        AdapterView.OnItemClickListener listener = arrangeGridview.getOnItemClickListener();
                                        if (listener != null) {
                                            listener.onItemClick(arrangeGridview, null, finalI, 0);
                                        }
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                // Whether the run finished or was interrupted, the list becomes editable again and
                // the auto-scroll stops.
                isExecute = true;
                mHandler.removeCallbacks(ScrollRunnable);
                Log.d("getInfo", "打开定高1111111111111111111111: ");
            }
        });
        mThread.start();
    }


    /**
     * Called from onDestroy. Interrupts a live run thread and clears isThread, so runs started
     * afterwards do nothing; later calls have no effect.
     */
    public void isStop() {
        if (isThread == true) {
            if (mThread != null && mThread.isAlive()) {
                mThread.interrupt();
                mThread = null;
            }
            isThread = false;
        }
    }

    /**
     * Ends the current run when the stop button is pressed: clears mWorking, interrupts the
     * thread, marks no run as active, centres both sticks and shows btn_clean. mThread is kept, so
     * the start-execution guard waits until that thread has really exited.
     */
    private void stop() {
        mWorking = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        isExecute = true;
        JoystickControlViewLeft.reset();
        JoystickControlViewRight.reset();
        btn_clean.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the map values under Integer keys 1 to size. With entries {1: a, 3: b} it reads keys 1
     * and 2 and logs a and null.
     */
    private void getInfo() {
        Log.d("getInfo", "size: " + map.size());
        for (int i = 1; i <= map.size(); i++) {
            String map1 = map.get(i);
            Log.d("getInfo", "getInfo: " + map.get(i) + ", map1 = " + map.get(i));
        }
    }

    /**
     * Turns a packed IPv4 int into dotted form, lowest byte first, so 0x0101A8C0 gives
     * 192.168.1.1. Zero falls back to getLocalIpAddress.
     */
    public String intToIp(int i) {

        if (i == 0) {
            return getLocalIpAddress();
        }

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns the first address, IPv4 or IPv6, of any interface that is neither loopback nor
     * link-local, in the order the system lists them. Returns null when none is found or listing
     * fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Enables or disables the program buttons, stop, the overlay toggle, menu and save together,
     * and sets their alpha to 1.0 or 0.6. btn_exit and the three slot entries are left out, so
     * they still respond while the slot menu is open.
     */
    private void setEnable(boolean enabled) {
        btn_start_execution.setEnabled(enabled);
        btn_clean.setEnabled(enabled);
        btn_take_off.setEnabled(enabled);
        btn_rise.setEnabled(enabled);
        btn_forward.setEnabled(enabled);
        btn_left_flight.setEnabled(enabled);
        btn_left_deviation.setEnabled(enabled);
        btn_forward_turn.setEnabled(enabled);
        btn_turn_left.setEnabled(enabled);
        btn_landing.setEnabled(enabled);
        btn_turn_down.setEnabled(enabled);
        btn_back.setEnabled(enabled);
        btn_right_flight.setEnabled(enabled);
        btn_right_deviation.setEnabled(enabled);
        btn_tip_back.setEnabled(enabled);
        btn_turn_right.setEnabled(enabled);
        faruiBtnStop.setEnabled(enabled);
        btn_iscontrolView.setEnabled(enabled);
        btn_menu.setEnabled(enabled);
        btn_save.setEnabled(enabled);
        if (enabled) {
            btn_start_execution.setAlpha(1.0f);
            btn_clean.setAlpha(1.0f);
            btn_take_off.setAlpha(1.0f);
            btn_rise.setAlpha(1.0f);
            btn_forward.setAlpha(1.0f);
            btn_left_flight.setAlpha(1.0f);
            btn_left_deviation.setAlpha(1.0f);
            btn_forward_turn.setAlpha(1.0f);
            btn_turn_left.setAlpha(1.0f);
            btn_landing.setAlpha(1.0f);
            btn_turn_down.setAlpha(1.0f);
            btn_back.setAlpha(1.0f);
            btn_right_flight.setAlpha(1.0f);
            btn_right_deviation.setAlpha(1.0f);
            btn_tip_back.setAlpha(1.0f);
            btn_turn_right.setAlpha(1.0f);
            faruiBtnStop.setAlpha(1.0f);
            btn_iscontrolView.setAlpha(1.0f);
            btn_menu.setAlpha(1.0f);
            btn_save.setAlpha(1.0f);
        } else {
            btn_start_execution.setAlpha(0.6f);
            btn_clean.setAlpha(0.6f);
            btn_take_off.setAlpha(0.6f);
            btn_rise.setAlpha(0.6f);
            btn_forward.setAlpha(0.6f);
            btn_left_flight.setAlpha(0.6f);
            btn_left_deviation.setAlpha(0.6f);
            btn_forward_turn.setAlpha(0.6f);
            btn_turn_left.setAlpha(0.6f);
            btn_landing.setAlpha(0.6f);
            btn_turn_down.setAlpha(0.6f);
            btn_back.setAlpha(0.6f);
            btn_right_flight.setAlpha(0.6f);
            btn_right_deviation.setAlpha(0.6f);
            btn_tip_back.setAlpha(0.6f);
            btn_turn_right.setAlpha(0.6f);
            faruiBtnStop.setAlpha(0.6f);
            btn_iscontrolView.setAlpha(0.6f);
            btn_menu.setAlpha(0.6f);
            btn_save.setAlpha(0.6f);
        }
    }
    /**
     * A null list is ignored at once, and an empty list is dropped on the UI thread, which keeps
     * the adapter's earlier files. All adapter updates are posted to the UI thread, whatever
     * thread calls this method.
     */
    @Override
    public void callBack_loadVideos(final ArrayList<File> files) {
        if (files == null) return;
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (files.size() == 0) return;
                    adapter.setFileArrayList(files);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void callBack_videoFolder(String folderName) {
    }

    /**
     * Writes map entries 1 to size as one JSON object inside a one-element array to fileName.json
     * in the files directory, replacing any earlier file. With {1: rise, 2: back} the file holds
     * one object with the keys action1 and action2.
     */
    private void addAction(String fileName) {
        File mCategoryFile = new File(getFilesDir(), fileName + ".json");
        Log.d(TAG, "addAction: " +mCategoryFile);
        JSONArray jsonArray = null;
        FileOutputStream fileOutputStream = null;
        try {
            jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            Log.d("getInfo", "size: " + map.size());
            for (int i = 1; i <= map.size(); i++) {
                String map1 = map.get(i);
                Log.d("getInfo", "getInfo: " + map.get(i) + ", map1 = " + map.get(i));
                jsonObject.put("action" + i, map.get(i));
            }
            jsonArray.put(jsonObject);
            fileOutputStream = new FileOutputStream(mCategoryFile);
            fileOutputStream.write(jsonArray.toString().getBytes());
            Log.d(TAG, "addAction123: " + jsonArray.toString().getBytes().length);
            Log.d(TAG, "addAction456: " + jsonArray.toString());
            fileOutputStream.close();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The seek bar's parent must have at least three children. Child 0 becomes the minus button
     * (tag 1) and child 2 the plus button (tag 2); click reads these tags.
     */
    private void bindCsbhEvent(SeekBarControlView csbh) {
        ViewGroup parent = (ViewGroup) csbh.getParent();
        View left = parent.getChildAt(0);
        View right = parent.getChildAt(2);
        left.setTag(1);
        right.setTag(2);

        left.setOnTouchListener(new OnTouchClickListener(csbh));
        right.setOnTouchListener(new OnTouchClickListener(csbh));
    }

    /**
     * Turns a press on a trim button into repeated steps. ACTION_DOWN starts a thread that posts
     * click about every 100 ms until ACTION_UP or ACTION_CANCEL clears touch.
     */
    class OnTouchClickListener implements View.OnTouchListener {

        /**
         * Written on the UI thread by onTouch and read by the repeat thread.
         */
        private boolean touch = false;
        private SeekBarControlView csbh;

        public OnTouchClickListener(SeekBarControlView csbh) {
            this.csbh = csbh;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch = true;
                    onAutoTouch(v);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touch = false;
                    break;
            }
            // Returning true consumes every event, so the view's own click handling never runs;
            // all stepping comes from the repeat thread.
            return true;
        }

        public void onAutoTouch(final View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sleeps first and then posts a step without checking touch again,
                    // so a release during the sleep still gives one more step.
                    while (touch) {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                 click(v);
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * Moves the bar one step within 0..getMax, then turns the new progress into its control
         * value by adding MIN. It plays the tick sound and saves the progress if auto-save is on.
         */
        private void click(View v) {
            int currentV = csbh.getCurrentProgress();
            int tag = (int) v.getTag();
            switch (tag) {
                case 1:
                    if (currentV > 0) {
                        csbh.setCurrentProgress(currentV - 1);
                    }
                    break;
                case 2:
                    if (currentV < csbh.getMax()) {
                        csbh.setCurrentProgress(currentV + 1);
                    }
                    break;
            }

            // The bar is matched by identity; any bar other than sbRightDown or sbRightUp is
            // treated as the turn bar sbLeftDown.
            if (csbh == sbRightDown) {
                int LR = sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
                playVoice(LR, ControlUtil.FINE_TUNING_LEFT_RIGHT);
                System.out.println("左右方向微调:" + LR);
                if (isAutoSave) {
                    SaveData.setCsbhLR(sbRightDown.getCurrentProgress());
                }
            } else if (csbh == sbRightUp) {
                int BA = sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
                playVoice(BA, ControlUtil.FINE_TUNING_BEFORE_AFTER);
                System.out.println("前后方向微调:" + BA);
                if (isAutoSave) {
                    SaveData.setCsbhUD(sbRightUp.getCurrentProgress());
                }
            } else {
                int Turn = sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN;
                playVoice(Turn, ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN);
                System.out.println("转向微调:" + Turn);
                if (isAutoSave) {
                    SaveData.setCsbhSP(sbLeftDown.getCurrentProgress());
                }
            }
        }
    }

    /**
     * A result of 1 shows success and asks the media store to refresh the file, and a negative
     * result shows failure. Other values, such as 0, show nothing.
     */
    @Override
    public void takePhotoCallBack(final int resultCode, final String fileName) {
        if (resultCode == 1) {
            Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
            SystemUtils.mediaFrush(ArrangeActionActivity.this.getApplication(), fileName);
            Log.d("test", "fileName=" + fileName);
        } else if (resultCode < 0) {
            Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    /**
     * The parent handles the result first, then the UI is updated on the UI thread. A negative
     * value is an error, 0 means recording started, and any positive value means it stopped.
     */
    @Override
    public void videoRecordCallBack(final int resultCode, String path) {
        super.videoRecordCallBack(resultCode, path);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode < 0) {
                    Toast.makeText(ArrangeActionActivity.this.getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                } else if (resultCode == 0) {
                    // On start, all three timers show and count from now with the REC prefix, and
                    // the three record buttons show as selected.
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);

                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");
                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime.setFormat("REC %s");
                    faruiTvRecTime2.setFormat("REC %s");
                    faruiTvRecTime3.setFormat("REC %s");

                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);
                    faruiTvRecTime.start();
                    faruiTvRecTime2.start();
                    faruiTvRecTime3.start();

                } else {

                    // On stop, the buttons are deselected and the timers are hidden and stopped.
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);
                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);
                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime.stop();
                    faruiTvRecTime2.stop();
                    faruiTvRecTime3.stop();
                    SystemUtils.mediaFrush(ArrangeActionActivity.this.getApplication(), recPath);
                }
            }
        });
    }

    /**
     * Sends the snapped stick values for 300 ms and then ends the roll. While the flag is set,
     * sendCommand uses mX360 and mY360 instead of the stick. Afterwards the values return to 128,
     * and the roll flag, the flip button and the speed factor are reset from the speed tag.
     */
    private void resetDefaultSpeed(int mX360, int mY360) {
        this.mX360 = mX360;
        this.mY360 = mY360;
        is360RollResetModeReseting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // back to the stick centre once the roll has been sent
                ArrangeActionActivity.this.mX360 = 128;
                ArrangeActionActivity.this.mY360 = 128;
                // Posted to the button so the view changes happen on the UI thread.
                faruiBtnFlip.post(new Runnable() {
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                        faruiBtnFlip.setSelected(false);
                        faruiBtnFlip.setTag(false);
                        is360RollResetModeReseting = false;
                        int num = (Integer) faruiBtnSpeed.getTag();
                        switch (num) {
                            case 1:
                                currentSpeed = 0.3f;
                                break;
                            case 2:
                                currentSpeed = 0.6f;
                                break;
                            case 3:
                                currentSpeed = 1.0f;
                                break;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Holds back connection-dependent actions until onStartPlayback. The background image shows
     * while isFirstLoad, which onStart has just set, is still true.
     */
    public void loading() {
        isLoadEnd = false;
        if (isFirstLoad) {
            isFirstLoad = false;
            faruiBtnBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Playback has begun: the send loop and the connection-dependent buttons are released, and the
     * loading image is hidden.
     */
    @Override
    public void onStartPlayback() {
        super.onStartPlayback();
        isLoadEnd = true;
        isFirstLoad = false;
        faruiBtnBackground.setVisibility(View.GONE);
    }

    /**
     * Stops sending and releases voice and gravity steering, giving the right stick back to touch.
     * 3D is only unflagged here; onStart turns the view's VR mode off.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("getInfo", "onStop: ");
        isOn = false;
        if ((boolean) faruiBtnVoice.getTag()) {
            if (recognizerUtil != null) {
                recognizerUtil.stopRecognize();
                JoystickControlViewRight.setCanTouch(true);
                JoystickControlViewRight.reset();
            }
            faruiBtnVoice.setTag(false);
        }
        if (mGSensor != null && mGSensor.isOpen()) {
            mGSensor.onPause();
            JoystickControlViewRight.setCanTouch(true);
            JoystickControlViewRight.reset();
        }
        if (is3Dmode) {
            is3Dmode = false;
        }
    }

    /**
     * The static list and map are cleared here, since they would otherwise carry into the next
     * instance. isStopThread ends the send loop within one 50 ms sleep, and isStop ends any run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("getInfo", "onDestroy: ");
        map.clear();
        ArrangeActionActivity.this.isStop();
        actionPresenter.dettach();
        arrangeList.clear();
        CMDSendUtil.disconnect();
        if (mGSensor != null) {
            mGSensor.onDestory();
        }
        if (recognizerUtil != null) {
            recognizerUtil.exitRecognize();
        }
        isOn = false;
        isStopThread = true;
        Log.d("test", "MainActivity  onDestroy");
        System.gc();
        if (mMediaScannerConnection != null) {
            mMediaScannerConnection.disconnect();
        }
    }

    /**
     * Turns tilt into right-stick positions while gravity mode is on; acceleration is ignored.
     */
    private GSensor mGSensor = new GSensor() {
        @Override
        public void onAcceleration(float x, float y, float z) {

        }

        @Override
        public void onOrientation(int tempX, int tempY) {
            // values near the middle count as the centre position
            float valueX = (tempX <= 138 && tempX >= 118) ? 127.5f : tempX;
            float valueY = (tempY <= 138 && tempY >= 118) ? 127.5f : tempY;

            // Tilt Y drives stick X, and tilt X drives stick Y inverted. On a 255 x 255 stick,
            // tempX = 200 and tempY = 128 give x = 127.5 and y = 255 - 200 = 55.
            float x = valueY * JoystickControlViewRight.getWidth() / 255f;
            float y = JoystickControlViewRight.getHeight() - valueX * JoystickControlViewRight.getHeight() / 255f;
            JoystickControlViewRight.move(x, y);
        }
    };

    /**
     * Every 50 ms, while isOn and isLoadEnd are set and isStopSend is not, builds an 8-value frame
     * and sends it with sendFlyControllerData. The frame holds a constant first byte, right stick
     * X, right stick Y, left stick Y, left stick X with turn trim, ControlUtil.CONTROL_FLAG, an
     * XOR check value and a constant last byte.
     */
    private void sendCommand() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both arrays are reused for every frame.
                int controlIntegers[] = new int[8];
                byte[] controlBytes = new byte[controlIntegers.length];
                while (!isStopThread) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }
                    if (isStopSend) {
                        continue;
                    }
                    if (!isOn) {
                        continue;
                    }
                    if (!isLoadEnd) {
                        continue;
                    }

                    controlIntegers[0] = 0x66;
                    // Values 1 and 2 come from mX360 and mY360 during a roll window. Otherwise
                    // they come from the right stick or the track, with trim added, clamped to
                    // 0..255.
                    if (is360RollResetModeReseting) {
                        controlIntegers[1] = mX360;
                    } else {
                        controlIntegers[1] = adjust(getAileValue());
                    }

                    if (is360RollResetModeReseting) {
                        controlIntegers[2] = mY360;
                    } else {
                        controlIntegers[2] = adjust(getElevValue());
                    }

                    // Left stick Y on a 1..255 scale, with 2 or less forced to 0.
                    controlIntegers[3] = adjustTHR(JoystickControlViewLeft.getYValue(1, 255));
                    // Left stick X passes through antiShake's dead band, then the turn trim is
                    // added and the result clamped.
                    controlIntegers[4] = adjust(antiShake() + sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);

                    controlIntegers[5] = ControlUtil.CONTROL_FLAG;

                    // The check value XORs values 1 to 5. With 128, 128, 0 and 128 and a flag of
                    // 0, it is 128.
                    int check = controlIntegers[1] ^ controlIntegers[2] ^ controlIntegers[3] ^ controlIntegers[4] ^ controlIntegers[5];
                    controlIntegers[6] = check & 0XFF;

                    controlIntegers[7] = 0x99;
                    for (int i = 0; i < controlIntegers.length; i++) {
                        // Values above 127 become negative bytes with the same low 8 bits.
                        controlBytes[i] = (byte) controlIntegers[i];
                    }
                    sendFlyControllerData(controlBytes);
                    Log.d("test", Arrays.toString(controlIntegers) + "");
                }

            }
        }).start();
    }

    /**
     * Back must be pressed twice within 2000 ms to leave; the first press stores the time and
     * shows a toast. Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                double exitTime = System.currentTimeMillis() - this.exitTime;
                if (exitTime > 2000) {
                    this.exitTime = System.currentTimeMillis();
                    Toast.makeText(this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            return true;
        }
        return false;
    }

    /**
     * Only when ring is on: silent at the control's MIN and MAX, sound 3 at MID, and sound 1 for
     * any other value.
     */
    private void playVoice(int value, Control control) {
        if (isRing) {
            if(value!=control.MAX && value!=control.MIN) {
                if (value == control.MID) {
                    SoundPlayUtils.play(3);
                } else {
                    SoundPlayUtils.play(1);
                }
            }
        }
    }

    /**
     * Button click sound, played only when ring is on.
     */
    private void playVoice() {
        if (isRing) {
            SoundPlayUtils.play(4);
        }
    }

    /**
     * In path mode while the track is being drawn, the track point's Y is scaled: y = 1.0 at speed
     * 0.3 gives (0.3 + 1) / 2 * 255 = 165.75, rounded to 166. Otherwise stick Y is mapped into
     * 127.5 ± 127.5 × speed (89..166 at 0.3), and the forward-back trim (progress + MIN) is added.
     * sendCommand clamps the sum.
     */
    private int getElevValue() {
        if(isPath && faruiTrackView.isMove()){
            return Math.round(((faruiTrackView.getCurrentTouchPoint().y*currentSpeed) + 1)/2*255);
        }else {
            return JoystickControlViewRight.getYValue(Math.round(127.5f - 127.5f * currentSpeed), Math.round(127.5f + 127.5f * currentSpeed)) + sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
        }
    }

    /**
     * Same as getElevValue for the X axis, using the left-right trim bar.
     */
    private int getAileValue() {
        if(isPath && faruiTrackView.isMove()){
            return Math.round(((faruiTrackView.getCurrentTouchPoint().x*currentSpeed) + 1)/2*255);
        }else {
            return JoystickControlViewRight.getXValue(Math.round(127.5f - 127.5f * currentSpeed), Math.round(127.5f + 127.5f * currentSpeed)) + sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
        }
    }

    /**
     * Reads left stick X on a 0..319 scale and cuts out a centre dead band. dead = 318.75
     * truncated to 318, then raised to the odd 319; center = 160 and offset = 32. Values 128..192
     * become 128, values above 192 drop by 64 so 319 maps to 255, and values below 128 pass
     * unchanged, so the output is again 0..255.
     */
    private int antiShake() {
        int dead = (int) (255 * 1.25);
        if(dead%2!=1){
            dead++;
        }

        int center = dead/2+1;
        int offset = (dead-255)/2;
        int value = JoystickControlViewLeft.getXValue(0, dead);
        if (value < center - offset || value > center + offset) {
            if(value > center + offset){
                value = value - 2 * offset;
            }
        } else {
            value = 128;
        }

        return value;
    }

    /**
     * Clamps to 0..255, the range of a frame value.
     */
    private int adjust(int value) {
        if (value > 255) {
            value = 255;
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    /**
     * Values of 2 or less become 0, so a stick resting at the bottom sends exactly 0.
     */
    private int adjustTHR(int THR) {

        if (THR <= 2) {
            THR = 0;
        }
        return THR;
    }

    /**
     * Snaps values at or above 191.25 to 255 and values at or below 63.75 to 0; values in between
     * are unchanged.
     */
    private int maxFilter(int value) {
        if (value >= 255 * 0.75) {
            value = 255;
        } else if (value <= 255 * 0.25) {
            value = 0;
        }
        return value;
    }

    /**
     * Asks the media store to index one file, with no MIME type given, and logs when the scan is
     * done.
     */
    private void scanFile(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }

    /**
     * Scans through the connection opened in onCreate, with video/mp4 or image/jpg as the type;
     * does nothing when the connection is null.
     */
    private void scanFile(String filePath, boolean isMp4) {
        if (mMediaScannerConnection != null) {
            if(isMp4){
                mMediaScannerConnection.scanFile(filePath, "video/mp4");
            }else {
                mMediaScannerConnection.scanFile(filePath, "image/jpg");
            }
        }
    }

    /**
     * Looks up the flight-screen views and registers onClick for the buttons. onCreate must call
     * it before any code that uses these fields.
     */
    private void setViewId() {
        faruiTvRecTime = (Chronometer) findViewById(R.id.farui_tv_recTime);
        faruiTvRecTime2 = (Chronometer) findViewById(R.id.farui_tv_recTime2);
        faruiTvRecTime3 = (Chronometer) findViewById(R.id.farui_tv_recTime3);
        faruiProgressbar = (ProgressBar) findViewById(R.id.farui_progressbar);
        faruiRecognizeText = (TextView) findViewById(R.id.farui_recognizeText);

        faruiBtnTakePic2 = (ImageView) findViewById(R.id.farui_btn_takePic2);
        faruiBtnTakePic2.setOnClickListener(this);
        faruiBtnVideo2 = (ImageView) findViewById(R.id.farui_btn_video2);
        faruiBtnVideo2.setOnClickListener(this);
        faruiBtnFolder2 = (ImageView) findViewById(R.id.farui_btn_folder2);
        faruiBtnFolder2.setOnClickListener(this);
        faruiBtn3d2 = (ImageView) findViewById(R.id.farui_btn_3d2);
        faruiBtn3d2.setOnClickListener(this);

        faruiBtnTakePic3 = (ImageView) findViewById(R.id.farui_btn_takePic3);
        faruiBtnTakePic3.setOnClickListener(this);
        faruiBtnVideo3 = (ImageView) findViewById(R.id.farui_btn_video3);
        faruiBtnVideo3.setOnClickListener(this);
        faruiBtnFolder3 = (ImageView) findViewById(R.id.farui_btn_folder3);
        faruiBtnFolder3.setOnClickListener(this);
        faruiBtn3d3 = (ImageView) findViewById(R.id.farui_btn_3d3);
        faruiBtn3d3.setOnClickListener(this);

        faruiBtnBackground2 = (ImageView) findViewById(R.id.farui_btn_background2);
        faruiBtnBackground3 = (ImageView) findViewById(R.id.farui_btn_background3);
        faruiBtnBackground = (ImageView) findViewById(R.id.farui_btn_background);
        layoutContent3d = (RelativeLayout) findViewById(R.id.layout_content3d);
        layoutContentControl = (RelativeLayout) findViewById(R.id.layout_content_control);
        layoutContentBottom = (LinearLayout) findViewById(R.id.layout_content_bottom);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        faruiTrackView = (TrackView) findViewById(R.id.farui_trackView);

        JoystickControlViewLeft = (JoystickControlView) findViewById(R.id.JoystickControlViewLeft);
        JoystickControlViewRight = (JoystickControlView) findViewById(R.id.JoystickControlViewRight);

        sbLeftDown = (SeekBarControlView) findViewById(R.id.sb_left_down);
        sbRightDown = (SeekBarControlView) findViewById(R.id.sb_right_down);
        sbRightUp = (SeekBarControlView) findViewById(R.id.sb_right_up);

        layoutContentJoyLeft = (LinearLayout) findViewById(R.id.layout_content_joy_left);
        layoutContentSeekbarRight = (LinearLayout) findViewById(R.id.layout_content_seekbar_right);
        layoutContentJoyRight = (LinearLayout) findViewById(R.id.layout_content_joy_right);
        layoutContentSeekbarRightUp = (LinearLayout) findViewById(R.id.layout_content_seekbar_right_up);
        layoutContentSecond = (LinearLayout) findViewById(R.id.layout_content_second);
        layoutContentCentent = (LinearLayout) findViewById(R.id.layout_content_centent);
        layoutContent3dBg = (LinearLayout) findViewById(R.id.layout_content3d_bg);
        layoutContentTop = (LinearLayout) findViewById(R.id.layout_content_top);


        faruiBtnExit = (ImageView) findViewById(R.id.farui_btn_exit);
        faruiBtnExit.setOnClickListener(this);

        faruiBtnTakePic = (ImageView) findViewById(R.id.farui_btn_takePic);
        faruiBtnTakePic.setOnClickListener(this);

        faruiBtnVideo = (ImageView) findViewById(R.id.farui_btn_video);
        faruiBtnVideo.setOnClickListener(this);

        faruiBtnFolder = (ImageView) findViewById(R.id.farui_btn_folder);
        faruiBtnFolder.setOnClickListener(this);

        faruiBtnHeight = (ImageView) findViewById(R.id.farui_btn_height);
        faruiBtnHeight.setOnClickListener(this);

        faruiBtnSpeed = (ImageView) findViewById(R.id.farui_btn_speed);
        faruiBtnSpeed.setOnClickListener(this);
        faruiBtnGravity = (ImageView) findViewById(R.id.farui_btn_gravity);
        faruiBtnGravity.setOnClickListener(this);

        faruiBtnOff = (ImageView) findViewById(R.id.farui_btn_off);
        faruiBtnOff.setOnClickListener(this);

        faruiBtnMore = (ImageView) findViewById(R.id.farui_btn_more);
        faruiBtnMore.setOnClickListener(this);
        faruiBtnLight = (ImageView) findViewById(R.id.farui_btn_light);
        faruiBtnLight.setOnClickListener(this);
        faruiBtn3d = (ImageView) findViewById(R.id.farui_btn_3d);
        faruiBtn3d.setOnClickListener(this);
        faruiBtnPath = (ImageView) findViewById(R.id.farui_btn_path);
        faruiBtnPath.setOnClickListener(this);
        faruiBtnFix = (ImageView) findViewById(R.id.farui_btn_fix);
        faruiBtnFix.setOnClickListener(this);
        faruiBtnNohead = (ImageView) findViewById(R.id.farui_btn_nohead);
        faruiBtnNohead.setOnClickListener(this);
        faruiBtnFlyback = (ImageView) findViewById(R.id.farui_btn_flyback);
        faruiBtnFlyback.setOnClickListener(this);
        faruiBtnFlip = (ImageView) findViewById(R.id.farui_btn_flip);
        faruiBtnFlip.setOnClickListener(this);
        faruiBtnVoice = (ImageView) findViewById(R.id.farui_btn_voice);
        faruiBtnVoice.setOnClickListener(this);
        faruiBtnUp = (ImageView) findViewById(R.id.farui_btn_up);
        faruiBtnUp.setOnClickListener(this);
        faruiBtnStop = (ImageView) findViewById(R.id.farui_btn_stop);
        faruiBtnStop.setOnClickListener(this);
        faruiBtnDown = (ImageView) findViewById(R.id.farui_btn_down);
        faruiBtnDown.setOnClickListener(this);
        faruiBtnRotate = (ImageView) findViewById(R.id.farui_btn_rotate);
        faruiBtnRotate.setOnClickListener(this);

    }

    /**
     * Scrolls 130 px every 1500 ms while the list is taller than the scroll view, until its end
     * shows.
     */
    private Runnable ScrollRunnable = new Runnable() {

        @Override
        public void run() {
            // offset is how far the list can scroll. With 1000 px of content in a 600 px view it
            // is 400: the runs scroll to 130, 260 and 390, then to 400 because ScrollView stops at
            // the end, and the fourth run stops reposting. When the list fits, nothing is scrolled
            // or reposted.
            int offset = scrollContent.getMeasuredHeight()
                    - mScrollView.getHeight();
            if (offset > 0) {
                mScrollView.scrollBy(0, 130);
                if(mScrollView.getScrollY()>=offset){
                    mHandler.removeCallbacks(this);
                }else {
                    mHandler.postDelayed(this, 1500);
                }
            }
        }
    };

    /**
     * Runs one named step by moving the on-screen sticks, which sendCommand then transmits; it is
     * called from the run thread. Both sticks are centred first, and each move is released after
     * 1000 ms. take_off and landing call ControlUtil directly, and unknown names only centre the
     * sticks.
     */
    private void arrangeAction(String actionName) {

        JoystickControlViewLeft.move(JoystickControlViewLeft.getCenterX(), JoystickControlViewLeft.getCenterY());
        // Moves go to one sixth of the width in from an edge, as in the voice flyTo.
        int offsetLeft = JoystickControlViewLeft.getWidth() / 6;

        JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());
        int offsetRight = JoystickControlViewRight.getWidth() / 6;
        switch (actionName){
            case "take_off":
                Log.d("getInfo", "take_off11111111: ");
                ControlUtil.setFlyUp();
                break;
            case "rise":
                Log.d("getInfo", "rise222222222: ");
                // rise pushes the left stick up and turn_down pulls it down; left and right
                // deviation push it sideways.
                JoystickControlViewLeft.move(JoystickControlViewLeft.getPositionX(), offsetLeft);
                JoystickControlViewLeft.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewLeft.reset();
                    }
                }, 1000);
                break;
            case "forward":
                Log.d("getInfo", "forward333333333: ");
                // forward and back move the right stick vertically, while left and right flight
                // move it sideways.
                JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), offsetRight);
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                break;
            case "left_flight":
                JoystickControlViewRight.move(offsetRight, JoystickControlViewRight.getCenterY());
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                break;
            case "left_deviation":
                JoystickControlViewLeft.move(offsetLeft, JoystickControlViewLeft.getCenterY());
                JoystickControlViewLeft.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewLeft.reset();
                    }
                }, 1000);
                break;
            case "forward_turn":
                JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), offsetRight);
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                // The roll steps (forward_turn, turn_left, tip_back and turn_right) pair a
                // right-stick move with the roll flag for 1000 ms and set the speed to 1.0. That
                // speed stays until the speed button, the flip toggle or a roll reset sets it
                // again.
                currentSpeed = 1.0f;
                ControlUtil.setFly360Roll(true);
                faruiBtnFlip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                    }
                }, 1000);
                break;
            case "turn_left":
                JoystickControlViewRight.move(offsetRight, JoystickControlViewRight.getCenterY());
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                currentSpeed = 1.0f;
                ControlUtil.setFly360Roll(true);
                faruiBtnFlip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                    }
                }, 1000);
                break;
            case "landing":
                ControlUtil.setFlyDown();
                break;
            case "turn_down":
                // turn_down places Y using the width, as the voice down command does.
                JoystickControlViewLeft.move(JoystickControlViewLeft.getPositionX(), JoystickControlViewLeft.getWidth() - offsetLeft);
                JoystickControlViewLeft.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewLeft.reset();
                    }
                }, 1000);
                break;
            case "back":
                JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), JoystickControlViewRight.getWidth() - offsetRight);
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                break;
            case "right_flight":
                JoystickControlViewRight.move(JoystickControlViewRight.getWidth() - offsetRight, JoystickControlViewRight.getCenterY());
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                break;
            case "right_deviation":
                JoystickControlViewLeft.move(JoystickControlViewLeft.getWidth() - offsetLeft, JoystickControlViewLeft.getCenterY());
                JoystickControlViewLeft.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewLeft.reset();
                    }
                }, 1000);
                break;
            case "tip_back":
                // tip_back makes the same stick move as back and adds the roll.
                JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), JoystickControlViewRight.getWidth() - offsetRight);
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                currentSpeed = 1.0f;
                ControlUtil.setFly360Roll(true);
                faruiBtnFlip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                    }
                }, 1000);
                break;
            case "turn_right":
                JoystickControlViewRight.move(JoystickControlViewRight.getWidth() - offsetRight, JoystickControlViewRight.getCenterY());
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 1000);
                currentSpeed = 1.0f;
                ControlUtil.setFly360Roll(true);
                faruiBtnFlip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                    }
                }, 1000);
                break;
        }
    }
}
