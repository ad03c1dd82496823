package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user would: typing, clicking, following started activities. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String MASTER = "master-1";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickDialogButton(int which) {
        click(((AlertDialog) dialog()).getButton(which));
    }

    /** signUp, then an Email record "Mail" and a Website record "Shop" added. */
    static MainActivity signUpWithMailAndShop() {
        MainActivity main = signUp();
        addRecord(main, R.id.fab_add_email, "Mail", "me@mail.example", "secret1", "work");
        addRecord(main, R.id.fab_add_website, "Shop", "buyer", "secret2", "shop.example", "");
        return main;
    }

    /** Taps the drawer item id. */
    static void drawer(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The shown list row of the record named name. */
    static View row(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.home_records_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.record_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in\n" + shownText(list));
    }

    /** Clicks the item titled title in the popup menu shown last. */
    static void clickPopupItem(String title) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(title)) {
                items.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** The first view of type under view, depth first. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Texts a user sees under view, one a line. */
    static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    static String shownText(Activity activity) {
        return shownText(activity.getWindow().getDecorView());
    }

    /** Starts the activity that from started last, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Adds a record through the floating menu button fab, one value a field in the group's order. */
    static void addRecord(MainActivity main, int fab, String... values) {
        click(main, fab);
        for (int i = 0; i < values.length; i++) {
            type(main, 10 + i, values[i]);
        }
        click(main, R.id.add_add_btn);
    }

    /** First start: sign up with MASTER and open MainActivity, storage access granted. */
    static MainActivity signUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).getNextStartedActivity(); // the welcome screen
        type(login, R.id.login_et, MASTER);
        type(login, R.id.login_et2, MASTER);
        click(login, R.id.login_btn);
        return next(login, MainActivity.class);
    }
}
