/*
 * Checks that choices made in SettingActivity take effect once Back returns to MainActivity, and
 * that the dark theme darkens the login and help screens. choose taps a preference by its title
 * and, for a list preference, picks an entry in the dialog that opens. backgroundBehind finds the
 * colour actually painted behind a view.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestCase {
    /** Taps the preference titled title, and the list entry choice in its dialog when it has one. */
    static void choose(SettingActivity settings, String title, int choice) {
        // Preferences are matched by their displayed title, so a title that differs from the list
        // makes the loop click nothing.
        ListView prefs = settings.getListView();
        for (int i = 0; i < prefs.getCount(); i++) {
            if (((Preference) prefs.getItemAtPosition(i)).getTitle().equals(title)) {
                prefs.performItemClick(null, i, 0);
            }
        }
        idle();
        // A negative choice is for a two-state preference, which changes on the tap alone and
        // opens no dialog.
        if (choice >= 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            idle();
        }
    }

    @Test
    public void chosenSettingsApplyWhenLeavingForMainActivity() {
        MainActivity main = signUpWithMailAndShop();
        drawer(main, R.id.nav_home);
        click(row(main, "Shop").findViewById(R.id.record_favourite));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingActivity settings = next(main, SettingActivity.class);
        // Entry 1 of each list selects the dark theme and a home list of favourites only, which
        // the assertions below confirm: the primary colour is black and only Shop is listed.
        choose(settings, "Theme", 1);
        choose(settings, "Home shows", 1);
        // Each of these is changed from its default by a single tap.
        choose(settings, "Hide passwords", -1);
        choose(settings, "Animations", -1);
        settings.onBackPressed();
        main = next(settings, MainActivity.class);

        assertEquals(MASTER, main.master_password);
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The dark theme counts as applied when the theme's colorPrimary resolves to the black
        // colour resource.
        assertEquals("dark theme", main.getResources().getColor(R.color.black), primary.data);
        assertEquals(false, main.useanim);
        assertEquals(1, ((ListView) main.findViewById(R.id.home_records_lv)).getAdapter().getCount());
        View shop = row(main, "Shop");
        assertEquals(View.GONE, shop.findViewById(R.id.record_password).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.record_password_show).getVisibility());
    }

    /** The colour behind the view with id, as the user sees it. */
    static int backgroundBehind(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Walks up the parents until one draws a background, because a view with no background of
        // its own shows its parent's colour. The cast below expects that background to be a
        // ColorDrawable.
        while (view.getBackground() == null) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void darkThemeShowsLoginAndHelpOnADarkBackground() {
        // The preferences are written before any activity is built, since each activity picks up
        // its theme as it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme", "Dark").putBoolean("welcome", true).commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A luminance below 0.5 counts as a dark background.
        assertTrue(Color.luminance(backgroundBehind(login, R.id.login_heading)) < 0.5f);
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(Color.luminance(backgroundBehind(help, R.id.help_main_ll)) < 0.5f);
    }
}
