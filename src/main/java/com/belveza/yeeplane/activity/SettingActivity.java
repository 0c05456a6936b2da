/*
 * Shows three switches loaded from SaveData and writes each one back through SaveData the moment
 * it changes; back only closes the screen. The switch ids in bind and in onCheckedChanged must
 * match, or a switch shows its saved value but never saves a change.
 */
package com.belveza.yeeplane.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;

/**
 * Key sound, auto-save and right-hand mode, each saved as soon as it is switched.
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bind(R.id.sw_ring, SaveData.getRing());
        bind(R.id.sw_auto_save, SaveData.getAutoSave());
        bind(R.id.sw_right_hand, SaveData.getRightHand());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the saved state before attaching the listener, so loading the screen doesn't fire
     * onCheckedChanged and write the same values back.
     */
    private void bind(int id, boolean checked) {
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any other button id falls through and saves nothing.
        switch (button.getId()) {
            case R.id.sw_ring:
                SaveData.setRing(isChecked);
                break;
            case R.id.sw_auto_save:
                SaveData.setAutoSave(isChecked);
                break;
            case R.id.sw_right_hand:
                SaveData.setRightHand(isChecked);
                break;
        }
    }
}
