package com.runtop.ui.fileui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belveza.yeeplane.activity.fpvHT.activity.MediaListActivity;

/**
 * Stand-in for the Runtop camera SDK's screen of the phone's images (the SDK is not served): hands
 * on to MediaListActivity, which lists the same HT_UFO folder.
 */
public class RtFilePhoneImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MediaListActivity.class).putExtra("type", 0));
        finish();
    }
}
