/*
 * Second chooser step that opens one of four Rt file browsers. The boolean "isLocal" extra read in
 * initView decides which buttons are visible. When it is false, the phone image and video buttons
 * are hidden and the SD ones are shown; when it is true, the layout's own visibility is left as it
 * is. onClick maps each button id to its RtFile activity. finish copies FileFromPickActivity by
 * returning to MainActivity when activityName is "rt".
 */
package com.belveza.yeeplane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belveza.yeeplane.R;
import com.runtop.ui.fileui.RtFilePhoneImageActivity;
import com.runtop.ui.fileui.RtFilePhoneVideoActivity;
import com.runtop.ui.fileui.RtFileSDImageActivity;
import com.runtop.ui.fileui.RtFileSDVideoActivity;

public class FileMediaPickActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView back;
    private ImageView ivLocalVideo,ivLocalPhoto,ivRemoteVideo,ivRemotePhoto;

    private boolean isLocal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same activity_file_pick layout as FileFromPickActivity, so the remote and local
        // buttons live in one view tree and are switched only by visibility.
        setContentView(R.layout.activity_file_pick);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        back = findViewById(R.id.back);
        ivLocalVideo = findViewById(R.id.iv_local_video);
        ivLocalPhoto = findViewById(R.id.iv_local_photo);
        ivRemoteVideo = findViewById(R.id.iv_remote_video);
        ivRemotePhoto = findViewById(R.id.iv_remote_photo);

        Bundle bundle = getIntent().getExtras();
        // getBoolean returns false when the key is absent, so a launch without the extra shows the
        // SD card browsers.
        isLocal = bundle.getBoolean("isLocal");

        if (!isLocal){
            ivLocalPhoto.setVisibility(View.GONE);
            ivLocalVideo.setVisibility(View.GONE);
            ivRemotePhoto.setVisibility(View.VISIBLE);
            ivRemoteVideo.setVisibility(View.VISIBLE);
        }
    }


    private void initData() {
        back.setOnClickListener(this);
        ivLocalVideo.setOnClickListener(this);
        ivLocalPhoto.setOnClickListener(this);
        ivRemoteVideo.setOnClickListener(this);
        ivRemotePhoto.setOnClickListener(this);
    }

    private void initEvent() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back :
                finish();
                break;

            // The remote buttons open the SD browsers; the local buttons below open the phone
            // browsers.
            case R.id.iv_remote_photo :
                Intent intent_sdcard = new Intent(this, RtFileSDImageActivity.class);
                startActivity(intent_sdcard);
                break;

            case R.id.iv_remote_video :
                Intent intent_sdcard1 = new Intent(this, RtFileSDVideoActivity.class);
                startActivity(intent_sdcard1);
                break;

            case R.id.iv_local_photo :
                Intent intent_local = new Intent(this, RtFilePhoneImageActivity.class);
                startActivity(intent_local);
                break;

            case R.id.iv_local_video :
                Intent intent_local1 = new Intent(this, RtFilePhoneVideoActivity.class);
                startActivity(intent_local1);
                break;

                default:
                    break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        Intent mIntent = getIntent();
        String activityName = mIntent.getStringExtra("activityName");
        if (null != activityName && activityName.equals("rt")) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

}
