package com.pelravel.password;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The preferences MainActivity reads: theme, howtoshowrecords, hidepassword and useanim. Leaving
 * starts MainActivity again with the master password, so the new settings take effect.
 */
public class SettingActivity extends PreferenceActivity {
    String master_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Light").equals("Dark")) {
            setTheme(R.style.AppTheme_customDark);
        } else {
            setTheme(R.style.AppTheme_customLight);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        master_password = getIntent().getStringExtra("masterpassword");
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent(SettingActivity.this, MainActivity.class);
        in.putExtra("masterpassword", master_password);
        startActivity(in);
        finish();
    }
}
