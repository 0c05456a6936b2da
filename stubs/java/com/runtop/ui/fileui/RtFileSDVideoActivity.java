package com.runtop.ui.fileui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Runtop camera SDK's screen of the camera card's videos (the SDK is not
 * served, and the card is on the camera, a device): a plain screen that says so.
 */
public class RtFileSDVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Camera card videos: no camera connected");
        setContentView(text);
    }
}
