/*
 * Decodes the file named by the "path" extra with BitmapFactory and shows it; back only finishes.
 * If the file can't be decoded, decodeFile returns null and the image view stays empty.
 */
package com.belveza.yeeplane.activity.fpvHT.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belveza.yeeplane.R;

/**
 * Shows the photo whose path MediaListActivity passes in "path".
 */
public class PreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview_layout);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
