/*
 * Gates entry to MainActivity behind a master password kept in default shared preferences under
 * "master", encrypted by one Encription built from default_password. onCreate applies the theme,
 * binds the views, shows WelcomeActivity on first launch, then picks a mode: setReset when started
 * with the "reset" extra, setLogin when a password is saved and the user was welcomed, otherwise
 * setSignUp. Each mode installs its own login_btn listener. On success the decrypted master
 * password goes to MainActivity as the "masterpassword" extra and this activity finishes. A reset
 * also re-encrypts the stored records through remakeDatabase before that hand-off.
 */
package com.pelravel.password;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class LoginActivity extends AppCompatActivity {
    EditText login_et, login_et2;
    Button login_btn, login_cancel_btn;
    TextView login_heading;
    Encription encription;
    Boolean useanim, reset;
    Animation anim_in_1;
    /**
     * saved_password holds the encrypted value read at startup, or "error" when none is saved;
     * old_password keeps that same value so a reset can still decrypt the records after "master"
     * is overwritten.
     */
    String default_password = "REPLACE_WITH_KEY", saved_password, old_password;
    /**
     * Reset progress: 0 while waiting for the old password, 1 once it has matched and the new
     * password is being entered.
     */
    int reset_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while installing the custom action bar, such as getSupportActionBar
        // returning null, is swallowed so the screen still opens.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            ActionBar actionBar = getSupportActionBar();
            ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar, null);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionBarLayout);
        } catch (Exception f) {
        }

        reset = getIntent().getBooleanExtra("reset", false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean welcomed = sp.getBoolean("welcome", false);
        saved_password = sp.getString("master", "error");
        useanim = sp.getBoolean("useanim", true);
        old_password = saved_password;
        try {
            // setTheme runs before super.onCreate and setContentView so that the inflated layout
            // uses the chosen theme.
            if (sp.getString("theme", "Light").equals("Dark")) {
                setTheme(R.style.AppTheme_customDark);
            } else {
                setTheme(R.style.AppTheme_customLight);
            }
        } catch (Exception f) {
            Toast.makeText(LoginActivity.this, f.toString(), Toast.LENGTH_SHORT).show();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        login_et = findViewById(R.id.login_et);
        login_et2 = findViewById(R.id.login_et2);
        login_btn = findViewById(R.id.login_btn);
        login_cancel_btn = findViewById(R.id.login_cancel_btn);
        login_heading = findViewById(R.id.login_heading);
        // Every read and write of "master" in this activity goes through this one instance.
        encription = new Encription(default_password);
        anim_in_1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_in_1);

        // The flag is committed at once, so WelcomeActivity opens only on the first launch while
        // this activity stays beneath it.
        if (!welcomed) {
            Intent in = new Intent(LoginActivity.this, WelcomeActivity.class);
            startActivity(in);
            SharedPreferences.Editor initialPref = sp.edit();
            initialPref.putBoolean("welcome", true);
            initialPref.commit();
        }
        login_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving a reset reads "master" afresh and passes its decryption, so MainActivity
                // keeps the unchanged password.
                if (reset) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                    Intent in = new Intent(LoginActivity.this, MainActivity.class);
                    in.putExtra("masterpassword", encription.decrypt(sp.getString("master", "error")));
                    startActivity(in);
                    finish();
                } else {
                    finish();
                }
            }
        });
        if (!reset) {
            // The local welcomed was read before the flag was committed above. On a fresh install
            // it is false, so sign-up is chosen even if some "master" value exists.
            if (welcomed && !saved_password.equals("error")) {
                setLogin();
            } else {
                setSignUp();
            }
        } else {
            setReset();
        }
    }

    /**
     * Back behaves exactly like the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (reset) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
            Intent in = new Intent(LoginActivity.this, MainActivity.class);
            in.putExtra("masterpassword", encription.decrypt(sp.getString("master", "error")));
            startActivity(in);
            finish();
        } else {
            finish();
        }
    }

    private void setSignUp() {
        login_cancel_btn.setVisibility(View.GONE);
        login_et2.setVisibility(View.VISIBLE);
        login_heading.setText("Set Master Password");
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty and equal. For example, "abc" and "abd" gives
                // "Password didn't match" and saves nothing.
                if (login_et.getText().toString().length() != 0 && login_et2.getText().toString().length() != 0) {
                    if (login_et.getText().toString().equals(login_et2.getText().toString())) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                        SharedPreferences.Editor initialPref = sp.edit();
                        initialPref.putBoolean("welcome", true);
                        initialPref.putString("master", encription.encrypt(login_et.getText().toString()));
                        initialPref.commit();
                        showMessegeNormal("Password set successfully", Toast.LENGTH_SHORT, 2);
                        Intent in = new Intent(LoginActivity.this, MainActivity.class);
                        // The password passed on is read back from preferences and decrypted
                        // rather than taken from the field; commit is synchronous, so the new
                        // value is already there.
                        in.putExtra("masterpassword", encription.decrypt(sp.getString("master", "error")));
                        startActivity(in);
                        finish();
                    } else {
                        showMessegeNormal("Password didn't match", Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    showMessegeNormal("Enter Passwords", Toast.LENGTH_SHORT, 1);
                }
            }
        });

    }

    private void setLogin() {
        login_cancel_btn.setVisibility(View.VISIBLE);
        login_et2.setVisibility(View.GONE);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (login_et.getText().toString().length() != 0) {
                    // The typed text is compared with the decryption of the value loaded in
                    // onCreate, not with a fresh read of preferences.
                    if (login_et.getText().toString().equals(encription.decrypt(saved_password))) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                        Intent in = new Intent(LoginActivity.this, MainActivity.class);
                        in.putExtra("masterpassword", encription.decrypt(sp.getString("master", "error")));
                        startActivity(in);
                        finish();
                    } else {
                        showMessegeNormal("Wrong Password", Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    showMessegeNormal("Enter Password", Toast.LENGTH_SHORT, 1);
                }
            }
        });
    }

    private void setReset() {
        login_et2.setVisibility(View.GONE);
        login_cancel_btn.setVisibility(View.VISIBLE);
        login_heading.setText("Enter old password");
        reset_type = 0;
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button serves both steps, and reset_type chooses which step this click
                // handles.
                if (reset_type == 0) {
                    if (login_et.getText().toString().length() != 0) {
                        if (login_et.getText().toString().equals(encription.decrypt(saved_password))) {
                            reset_type = 1;
                            login_et2.setVisibility(View.VISIBLE);
                            login_heading.setText("Enter new Password");
                            // Both fields are cleared so the old password is not carried into the
                            // new-password step.
                            login_et.setText("");
                            login_et2.setText("");
                        } else {
                            showMessegeNormal("Wrong Password", Toast.LENGTH_SHORT, 1);
                        }
                    } else {
                        showMessegeNormal("Enter Password", Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    if (login_et.getText().toString().length() != 0 && login_et2.getText().toString().length() != 0) {
                        if (login_et.getText().toString().equals(login_et2.getText().toString())) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                            SharedPreferences.Editor pref = sp.edit();
                            pref.putString("master", encription.encrypt(login_et.getText().toString()));
                            pref.commit();
                            showMessegeNormal("Password set successfully", Toast.LENGTH_SHORT, 2);
                            // The new password is committed first. The records are then converted
                            // from the old key to the new one before MainActivity opens with the
                            // new password.
                            remakeDatabase(encription.decrypt(old_password), encription.decrypt(sp.getString("master", "error")));
                            Intent in = new Intent(LoginActivity.this, MainActivity.class);
                            in.putExtra("masterpassword", encription.decrypt(sp.getString("master", "error")));
                            startActivity(in);
                            finish();
                        } else {
                            showMessegeNormal("Password didn't match", Toast.LENGTH_SHORT, 1);
                        }
                    } else {
                        showMessegeNormal("Enter Passwords", Toast.LENGTH_SHORT, 1);
                    }
                }

            }
        });

    }

    // Re-encrypts every stored record from the old master password to the new one
    private void remakeDatabase(String old_pass, String master_pass) {
        // Each record is decrypted with the old password and re-encrypted with the new one. For
        // example, a name stored under "a" comes out readable under "b".
        Encription old_encription = new Encription(old_pass);
        Encription new_encription = new Encription(master_pass);
        String name, username, password, other;
        DBHelper dbhelper = new DBHelper(LoginActivity.this);
        // The sort arguments affect only the order of the list; every returned record is
        // converted, and an empty list leaves the database as it was.
        List<Record> recordList = dbhelper.getAllRecords("type", "Descending");
        for (int i = 0; i < recordList.size(); i++) {
            Record record = recordList.get(i);
            name = new_encription.encrypt(old_encription.decrypt(record.getName()));
            username = new_encription.encrypt(old_encription.decrypt(record.getUsername()));
            password = new_encription.encrypt(old_encription.decrypt(record.getPassword()));
            other = new_encription.encrypt(old_encription.decrypt(record.getOther()));
            // Only name, username, password and other are converted; type, note and favourite are
            // copied as they stand.
            Record rd = new Record(record.getType(), name, username, password, record.getNote(), other, record.getFavourite());
            // The row is replaced by id, so each record is updated in place rather than added
            // again.
            dbhelper.updateRecord(record.getId(), rd);
        }
    }

    public void showMessegeNormal(String message, int length, int type) {
        // Any length other than Toast.LENGTH_LONG shows a short toast.
        Toast.makeText(this, message, (length == Toast.LENGTH_LONG) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
