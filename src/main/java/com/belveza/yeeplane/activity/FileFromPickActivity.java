/*
 * Chooser screen that picks between the phone's own media and the media on the device's card. Each
 * image button opens FileMediaPickActivity with an "isLocal" extra, which decides which pair of
 * browsers that screen shows. A click sound plays only when the ring setting is on. finish is
 * overridden so that, when this screen was opened with activityName "rt", closing it returns to
 * MainActivity.
 */
package com.belveza.yeeplane.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;

//选取相册中的视频或图片
public class FileFromPickActivity extends Activity implements View.OnClickListener {


    private ImageView back;
    private ImageView sdCard,folder;

    /**
     * Read once from SaveData in initData; it gates both SoundPlayUtils.init and every play call,
     * so the player is never used before it is initialised.
     */
    private boolean isRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pick);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        sdCard = (ImageView) findViewById(R.id.iv_local_photo);
        folder = (ImageView) findViewById(R.id.iv_local_video);

        // The view with the video id shows the local image and the view with the photo id shows
        // the card image, so the ids do not match their roles; onClick follows the images.
        folder.setImageResource(R.mipmap.btn_local);
        sdCard.setImageResource(R.mipmap.btn_card);

        folder.setScaleX(0.7f);
        folder.setScaleY(0.7f);
        sdCard.setScaleX(0.7f);
        sdCard.setScaleY(0.7f);
    }


    private void initData() {
        back.setOnClickListener(this);
        folder.setOnClickListener(this);
        sdCard.setOnClickListener(this);

        isRing = SaveData.getRing();
        if (isRing){
            SoundPlayUtils.init(this);
        }
    }

    private void initEvent() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back :
                playVoice();
                finish();
                break;

            // The card button passes isLocal false, which makes FileMediaPickActivity show its
            // remote photo and video buttons.
            case R.id.iv_local_photo :
                Intent intent_sdcard = new Intent(this, FileMediaPickActivity.class);
                intent_sdcard.putExtra("isLocal",false);
                startActivity(intent_sdcard);
                playVoice();
                break;

            case R.id.iv_local_video :
                Intent intent_local = new Intent(this, FileMediaPickActivity.class);
                intent_local.putExtra("isLocal",true);
                startActivity(intent_local);
                playVoice();
                break;

                default:
                    break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Read after super.finish, so MainActivity starts as this screen closes; any other value,
        // or no value, just closes the screen.
        Intent mIntent = getIntent();
        String activityName = mIntent.getStringExtra("activityName");
        if (null != activityName && activityName.equals("rt")) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void playVoice(){
        if (isRing){
            SoundPlayUtils.play(4);
        }
    }
}
