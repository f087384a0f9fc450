package com.synoto.movetosd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * One check for each setting that the app reads, stored in the R.string.pref_appname file.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(getResources().getString(R.string.pref_appname));
        addPreferencesFromResource(R.xml.settings);
    }
}
