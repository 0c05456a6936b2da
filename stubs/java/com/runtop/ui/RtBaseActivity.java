package com.runtop.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.runtop.other.SharedPreferenceUtils;

import java.util.Locale;

/**
 * Stand-in for the Runtop camera SDK's base activity (the SDK is not served): it applies the
 * language stored by SharedPreferenceUtils.setDefaultLanguage before the screen is built.
 */
public abstract class RtBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(SharedPreferenceUtils.getDefaultLanguage(this)));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        super.onCreate(savedInstanceState);
    }

    public abstract void OnServiceConnected();
}
