/*
 * Plays back a recorded video whose path comes in the intent extra "path", drawing it on a
 * SurfaceView through a MediaPlayer and offering share, play/pause, stop and seek controls. Each
 * created surface gets a fresh player that prepares asynchronously. Its onPrepared sizes the seek
 * bar in milliseconds, starts a 50 ms Timer that posts the current position to the UI thread
 * through one shared ProgressUpdateTask, then marks the screen ready and starts playback. Controls
 * touch the player only once ready is true, and a seek-bar drag raises isSeekBarChanging so the
 * timer stops moving the thumb until the finger lifts. The AviDecoder callbacks update the same
 * widgets, sizing the bar in frames instead.
 */
package com.belveza.yeeplane.activity.fpvHT.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.util.AviDecoder;
import com.belveza.yeeplane.activity.fpvHT.util.TransformUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ReplayActivity extends Activity implements View.OnClickListener, AviDecoder.AviDecoderListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private ImageView playPause, stop;
    private TextView progress, duration;

    private SeekBar seekBar;
    private View navigationBar, controlBar;

    private String filename;
    private MediaPlayer player;
    private AviDecoder decoder;
    /**
     * ready turns true only in an onPrepared callback and back to false whenever a new player is
     * built; isPlayingBeforePause carries the playing state from onPause to onResume.
     */
    private boolean ready, isPlayingBeforePause;

    /**
     * One Runnable reused for every progress post: its fields are overwritten on the timer or
     * decoder thread and then handed to runOnUiThread.
     */
    private ProgressUpdateTask progressUpdateTask;

    private Timer timer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.replay_layout);
        init();

    }


    private void init() {

        Intent intent = getIntent();
        // The same path is both the player's data source and the file offered by the share button.
        filename = intent.getStringExtra("path");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        ((TextView) findViewById(R.id.filename)).setText(filename);

        navigationBar = findViewById(R.id.navigation_bar);
        controlBar = findViewById(R.id.control_bar);

        duration = (TextView) findViewById(R.id.duration);
        progress = (TextView) findViewById(R.id.time);
        playPause = (ImageView) findViewById(R.id.play_pause);
        playPause.setOnClickListener(this);
        stop = (ImageView) findViewById(R.id.stop);
        stop.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the timer's own setProgress calls arrive with fromUser
                // false, so they never send the player back to the position it just reported.
                if (fromUser && ready) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this flag is set the timer task skips its update, so the thumb stays under
                // the finger.
                isSeekBarChanging = true;
                if (ready) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekBarChanging = false;
                if (ready) {
                    // Seeks to where the thumb was released and then resumes playing even if
                    // playback was paused before the drag.
                    player.seekTo(seekBar.getProgress());
                    player.start();
                    playPause.setImageResource(R.mipmap.replay_pause);
                } else {
                    // Before preparation there is nothing to seek, so the drag is undone.
                    seekBar.setProgress(0);
                }
            }
        });

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.screen);
        surfaceView.getHolder().addCallback(this);
        // Tapping the video shows or hides the navigation and control bars together.
        findViewById(R.id.screen).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        if (isPlayingBeforePause) {
            player.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Records whether playback was running so that onResume restarts only playback that this
        // pause interrupted.
        isPlayingBeforePause = player != null && player.isPlaying();
        if (isPlayingBeforePause) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // the timer only exists once the player has been prepared, the player once the surface
        // has been created
        if (timer != null) {
            timer.cancel();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.play_pause:
                // Starts when prepared and idle, otherwise pauses if playing; the icon shows the
                // action the next tap will take.
                if (ready && !player.isPlaying()) {
                    player.start();
                    playPause.setImageResource(R.mipmap.replay_pause);
                } else if (player.isPlaying()) {
                    player.pause();
                    playPause.setImageResource(R.mipmap.replay_play);
                }
                break;
            case R.id.screen:
                if (navigationBar.getVisibility() == View.GONE) {
                    navigationBar.setVisibility(View.VISIBLE);
                    controlBar.setVisibility(View.VISIBLE);
                } else {
                    navigationBar.setVisibility(View.GONE);
                    controlBar.setVisibility(View.GONE);
                }
                break;
            case R.id.share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // The stream is a file Uri built from the path passed in the intent.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
                startActivity(Intent.createChooser(share, getString(R.string.shareto)));
                break;
            case R.id.stop:
                if (ready) {
                    // Stop keeps the player prepared: it rewinds to 0 and pauses, so the next play
                    // starts from the beginning.
                    player.seekTo(0);
                    player.pause();
                    seekBar.setProgress(0);
                    playPause.setImageResource(R.mipmap.replay_play);
                }
                break;
        }
    }

    @Override
    public void onCompletion(AviDecoder decoder) {
        Log.e("replay", "complete");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playPause.setImageResource(R.mipmap.replay_play);
            }
        });
    }

    @Override
    public void onPrepared(final AviDecoder aviDecoder) {
        Log.e("AviDecoder", "onPrepared");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On this path the bar counts frames, so onProgress must report a frame index for
                // the thumb to line up.
                seekBar.setMax(aviDecoder.getFrameNum());
                seekBar.setProgress(0);
                duration.setText("/" + TransformUtil.ms2sec(aviDecoder.getDuration()));
            }
        });
        ready = true;
        decoder.start();
    }

    @Override
    public void onProgress(AviDecoder decoder, int timeMs, int progressFrame) {
        // The same shared task as the timer uses, so whichever thread writes last decides what the
        // next UI run shows.
        progressUpdateTask.progressFrame = progressFrame;
        progressUpdateTask.progressTime = TransformUtil.ms2sec(timeMs);
        this.runOnUiThread(progressUpdateTask);

    }


    /**
     * Holds the latest position for the UI thread; if the fields are rewritten before a posted run
     * executes, that run shows the newer values.
     */
    class ProgressUpdateTask implements Runnable {
        int progressFrame;
        String progressTime;

        @Override
        public void run() {
            seekBar.setProgress(progressFrame);
            progress.setText(progressTime);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // A new player is built for each created surface, because setDisplay needs this holder.
        // The one before it, and its timer, are let go, and the controls wait for the new one to
        // be prepared. prepareAsync ends in onPrepared.
        if (player != null) {
            player.release();
        }
        if (timer != null) {
            timer.cancel();
        }
        ready = false;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(filename);
        } catch (IOException e) {
            // Nothing to prepare: the controls stay idle.
            e.printStackTrace();
            return;
        }
        player.setDisplay(holder);
        player.prepareAsync();
        // A fresh task for the new player, which its timer fills in.
        progressUpdateTask = new ProgressUpdateTask();

    }

    private boolean isSeekBarChanging;

    @Override
    public void onPrepared(final MediaPlayer mp) {
        Log.e("AviDecoder", "onPrepared");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar's maximum is the duration in ms, so getCurrentPosition maps straight
                // onto it: for a 90000 ms clip, 45000 ms puts the thumb halfway.
                seekBar.setMax(mp.getDuration());
                seekBar.setProgress(0);
                duration.setText("/" + TransformUtil.ms2sec(mp.getDuration()));
            }
        });
        timer = new Timer();
        // No initial delay, then every 50 ms, about 20 updates a second; it runs on the Timer's
        // thread, hence the post to the UI thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (!isSeekBarChanging) {
                    progressUpdateTask.progressFrame = player.getCurrentPosition();
                    progressUpdateTask.progressTime = TransformUtil.ms2sec(player.getCurrentPosition());
                    runOnUiThread(progressUpdateTask);
                }
            }
        }, 0, 50);
        // ready is raised only after the timer exists, so the controls never act on a player still
        // preparing.
        ready = true;
        player.start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("replay", "complete");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Completion only resets the icon; the timer keeps posting the final position.
                playPause.setImageResource(R.mipmap.replay_play);
            }
        });
    }
}
