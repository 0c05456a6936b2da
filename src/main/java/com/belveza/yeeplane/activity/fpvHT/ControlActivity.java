/*
 * Runs the vehicle control screen. onCreate picks a right-hand or standard layout from
 * GlobalSettings, wires the buttons, creates a PlaneController and queues its handshake through
 * the root view. Later lifecycle calls pass resume, pause and stop to that controller and switch
 * keep-screen-on on or off. Pausing can also save flight arguments. The album buttons open
 * FileFromPickActivity, and the back button finishes the screen.
 */
package com.belveza.yeeplane.activity.fpvHT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.dash.Const;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.FileFromPickActivity;
import com.belveza.yeeplane.activity.fpvHT.common.GlobalSettings;
import com.belveza.yeeplane.activity.fpvHT.common.PlaneController;

/**
 * the Activity to control vehicles
 */

public class ControlActivity extends Activity implements View.OnClickListener {
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private PlaneController planeController;
    private AlertDialog fpvInfoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before init(), because init looks up every view with
        // findViewById.
        if (GlobalSettings.isRightHandMode())
            this.setContentView(R.layout.control_layout_right);
        else
            this.setContentView(R.layout.control_layout);

        init();
        Const.setFileFolder("HT_UFO","Video","Photo");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // planeController is built in init during onCreate, so it already exists whenever onResume
        // runs.
        planeController.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        planeController.pause();

        // Flight arguments are saved on a pause only when auto-save is turned on.
        if (GlobalSettings.isAutoSave())
            GlobalSettings.saveFlightArguments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        planeController.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two VR-mode album buttons and the regular album button all start the same picker
            // with the extra activityName set to "ht-fpv".
            case R.id.vr_mode_album_left:
            case R.id.vr_mode_album_right:
            case R.id.album:
                Intent intent = new Intent(this, FileFromPickActivity.class);
                intent.putExtra("activityName", "ht-fpv");
                startActivity(intent);
                break;
            case R.id.back_home:
                finish();
                break;
            default:
                break;
        }
    }

    private void init() {
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PlaneController: UDP lock");
        // A lock that is not reference-counted is freed by one release, however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);

        findViewById(R.id.back_home).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
        findViewById(R.id.vr_mode_album_left).setOnClickListener(this);
        findViewById(R.id.vr_mode_album_right).setOnClickListener(this);

        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.fpv_info);
            fpvInfoDialog = builder.create();
        }

        // The version dialog opens only when the controller reports the plane ready. Returning
        // true still consumes the long press, so no normal click follows it.
        findViewById(R.id.fpv_info).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (planeController.isPlaneReady()) {
                    fpvInfoDialog.setMessage("Ver: " + planeController.getFpvVersion());
                    fpvInfoDialog.show();
                }
                return true;
            }
        });

        // The long-click listener above reads planeController only when it fires, so it is fine to
        // create the controller after wiring that listener.
        planeController = new PlaneController(this);

        {
            View controller = findViewById(R.id.root);
            // post defers the handshake to the view's message queue, so it runs after onCreate has
            // returned and the layout is attached.
            controller.post(new Runnable() {
                @Override
                public void run() {
                    planeController.handshake();
                }
            });
        }
    }
}
