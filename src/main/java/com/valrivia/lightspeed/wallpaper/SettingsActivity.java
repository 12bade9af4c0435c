package com.valrivia.lightspeed.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valrivia.lightspeed.R;

/**
 * The live wallpaper's settings screen, opened by the wallpaper picker. Its choices land in the
 * default shared preferences, where LightSpeedWallpaperService reads them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wallpaper_settings);
    }
}
