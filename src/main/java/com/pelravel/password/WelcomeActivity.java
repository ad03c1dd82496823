/*
 * Shows the welcome layout under the theme stored in the default shared preferences and wires its
 * two buttons. The theme has to be chosen before the activity's views exist, so it is set ahead of
 * super.onCreate and setContentView.
 */
package com.pelravel.password;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * First-start screen over the sign-up screen: Help opens HelpActivity, Continue closes it.
 */
public class WelcomeActivity extends AppCompatActivity {
    Button welcome_help_btn, welcome_close_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "theme" key reads as "Light", and any value other than "Dark" gives the light
        // theme.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Light").equals("Dark")) {
            setTheme(R.style.AppTheme_customDark);
        } else {
            setTheme(R.style.AppTheme_customLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        welcome_help_btn = findViewById(R.id.welcome_help_btn);
        welcome_close_btn = findViewById(R.id.welcome_close_btn);

        welcome_help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts HelpActivity on top without finishing this screen, so going back returns
                // here.
                startActivity(new Intent(WelcomeActivity.this, HelpActivity.class));
            }
        });
        welcome_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
