package com.belveza.yeeplane.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belveza.yeeplane.R;

/**
 * The default device screen: back, and an album button that opens the media picker. The picker
 * brings this screen back when it closes, so this one finishes.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.album:
                Intent intent = new Intent(this, FileFromPickActivity.class);
                intent.putExtra("activityName", "rt");
                startActivity(intent);
                finish();
                break;
        }
    }
}
