/*
 * Exercises the record list in MainActivity from end to end: adding with compulsory-field checks,
 * listing by group with icons and masked passwords, row actions, modify, delete and search.
 * Results are checked on screen and in DBHelper, with stored fields decrypted by Encription under
 * MASTER. The static helpers find views for the tests: text reads a field in a row, shown finds a
 * TextView by what it displays, and count reads the list's size.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class RecordsTest extends AppTestCase {
    /**
     * Reads the text of the TextView with the given id inside a list row or dialog.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The TextView under root that shows text. */
    static TextView shown(View root, String text) {
        // The root is checked before its children, so the search is depth-first and returns the
        // first match in that order, or null when no TextView shows exactly that text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // The instanceof test sits in the loop condition, so a plain View ends the loop at once
        // and needs no branch of its own.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int count(MainActivity main) {
        // Counts the adapter's items, not the laid-out rows, so records scrolled off screen are
        // counted too.
        return ((ListView) main.findViewById(R.id.home_records_lv)).getAdapter().getCount();
    }

    @Test
    public void addRefusesAnEmptyCompulsoryFieldAndCancelReturns() {
        MainActivity main = signUp();
        click(main, R.id.fab_add_card);
        // The card button selects spinner position 4 and lays out the card fields, and an asterisk
        // marks each compulsory one.
        assertEquals(4, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(shownText(main).contains("Card Name *\nCard Number *\nPIN *\nExpiry Date\nCVV\nNote\n"));
        // Only one field is filled and the other compulsory fields stay empty, so Add must refuse
        // and nothing may reach the database.
        type(main, 10, "Visa");
        click(main, R.id.add_add_btn);
        assertEquals(main.getString(R.string.compulsary_field_error), toast());
        assertTrue(new DBHelper(main).getAllRecords("type", "Ascending").isEmpty());

        click(main, R.id.add_cancel_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home).getVisibility());
        // Opening add from the drawer starts on the email form, not on the card form used last.
        drawer(main, R.id.nav_add);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_add).getVisibility());
        assertTrue(shownText(main).contains("Email Name *"));
    }

    @Test
    public void listsShowEachGroupWithItsIconAndMaskedPassword() {
        MainActivity main = signUpWithMailAndShop();
        // The toast from the last add made during signUpWithMailAndShop is still the latest one.
        assertEquals("Record Added", toast());
        drawer(main, R.id.nav_home);
        assertEquals(2, count(main));
        assertEquals("me@mail.example", text(row(main, "Mail"), R.id.record_username));
        assertEquals("*******", text(row(main, "Shop"), R.id.record_password));

        drawer(main, R.id.nav_email);
        assertEquals(1, count(main));
        ImageView icon = row(main, "Mail").findViewById(R.id.record_icon);
        // Robolectric records the resource a drawable was created from, so the icon can be
        // compared by resource id.
        assertEquals(R.drawable.email3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        drawer(main, R.id.nav_card);
        assertEquals(0, count(main));
        // A group with no records shows the no-records text, and switching back to All hides it
        // again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_records_tv).getVisibility());
        drawer(main, R.id.nav_all);
        assertEquals(2, count(main));
        assertEquals(View.GONE, main.findViewById(R.id.no_records_tv).getVisibility());
    }

    @Test
    public void rowShowsCopiesFavouritesAndOpensDetails() {
        MainActivity main = signUpWithMailAndShop();
        drawer(main, R.id.nav_home);
        View shop = row(main, "Shop");
        // The show button toggles between the decrypted password and the seven-asterisk mask.
        click(shop.findViewById(R.id.record_password_show));
        assertEquals("secret2", text(shop, R.id.record_password));
        click(shop.findViewById(R.id.record_password_show));
        assertEquals("*******", text(shop, R.id.record_password));
        click(shop.findViewById(R.id.record_password_copy));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the plain password on the clipboard, not the mask shown in the row.
        assertEquals("secret2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(shop.findViewById(R.id.record_favourite));
        assertEquals("Favourite", toast());
        ((BaseAdapter) ((ListView) main.findViewById(R.id.home_records_lv)).getAdapter()).notifyDataSetChanged();
        idle();
        // The row is looked up again because rebinding may use a different view for it.
        shop = row(main, "Shop");
        ImageView favourite = shop.findViewById(R.id.record_favourite);
        assertEquals("a row bound again keeps the favourite", R.drawable.favourite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        click(favourite);
        assertEquals("Unfavourite", toast());
        // A third tap leaves Shop as a favourite again, which the Favourites check at the end
        // relies on.
        click(favourite);

        click(shop.findViewById(R.id.record_cv_parent));
        View details = dialog().findViewById(R.id.detail_parent_ll);
        // The detail dialog lists each heading above its value, and the empty note shows as a
        // single space.
        assertEquals("Website Name\nShop\nUsername\nbuyer\nPassword\nsecret2\nWebsite Address\nshop.example\nNote\n \n",
                shownText(details));
        click(shown(details, "shop.example"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example", browser.getDataString());

        // commit writes the preference at once, so the rebuilt activity reads Favourites, and
        // because only Shop is a favourite the list holds one row.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("howtoshowrecords", "Favourites").commit();
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        assertEquals(1, count(main));
        row(main, "Shop");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void fieldHeadingsKeepTheirSizeOnADenseScreen() {
        // On an xhdpi screen one dp is two pixels. Every heading below must match getDimension
        // exactly, so a size that was scaled twice or not scaled at all would fail here.
        MainActivity main = signUp();
        float size = main.getResources().getDimension(R.dimen.detail_field_heading_size);
        click(main, R.id.fab_add_website);
        assertEquals(size, shown(main.findViewById(R.id.layout_add), "Website Name *").getTextSize(), 0.01);
        addRecord(main, R.id.fab_add_website, "Shop", "buyer", "secret2", "shop.example", "");
        drawer(main, R.id.nav_home);
        click(row(main, "Shop").findViewById(R.id.record_cv_parent));
        assertEquals(size, shown(dialog().findViewById(R.id.detail_parent_ll), "Website Name").getTextSize(), 0.01);
        // The detail dialog is dismissed so that the row's popup menu can be opened on the list
        // beneath it.
        dialog().dismiss();
        click(row(main, "Shop").findViewById(R.id.record_popup));
        clickPopupItem("Modify");
        assertEquals(size, shown(main.findViewById(R.id.layout_modify), "Website Name *").getTextSize(), 0.01);
        drawer(main, R.id.nav_help);
        ExpandableHelpTopicView first = (ExpandableHelpTopicView) ((ViewGroup) main.findViewById(R.id.help_main_ll)).getChildAt(0);
        click(first.helpview_heading_rl);
        // The first content child of an expanded help topic is a TextView, and its size must match
        // as well.
        assertEquals(size, ((TextView) first.helpview_content_main_ll.getChildAt(0)).getTextSize(), 0.01);
    }

    @Test
    public void modifyKeepsFavouriteAndTakesTheNewGroup() {
        MainActivity main = signUp();
        addRecord(main, R.id.fab_add_website, "Shop", "buyer", "secret2", "shop.example", "");
        drawer(main, R.id.nav_home);
        click(row(main, "Shop").findViewById(R.id.record_favourite));
        click(row(main, "Shop").findViewById(R.id.record_popup));
        clickPopupItem("Modify");
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_modify).getVisibility());
        // The modify form is filled from the stored record, so its fields show the decrypted
        // values.
        assertEquals("shop.example", ((TextView) main.findViewById(23)).getText().toString());
        // Clearing a compulsory field makes Modify refuse to update.
        type(main, 20, "");
        click(main, R.id.modify_modify_btn);
        assertEquals(main.getString(R.string.compulsary_field_error), toast());

        ((Spinner) main.findViewById(R.id.spinner_modify)).setSelection(4);
        // idle lets the spinner's selection callback run; it rebuilds the form for the card group
        // and keeps the name typed before.
        idle();
        assertEquals("Shop", ((TextView) main.findViewById(20)).getText().toString());
        type(main, 20, "Shop card");
        type(main, 24, "123");
        click(main, R.id.modify_modify_btn);
        assertEquals("Record Updated", toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home).getVisibility());
        Record record = new DBHelper(main).getAllRecords("type", "Ascending").get(0);
        // Spinner position 4 is stored as type 5.
        assertEquals(5, record.getType());
        assertEquals(0, record.getFavourite());
        // The other column holds the kept address and the new field joined by five underscores,
        // encrypted as one string: "shop.example" and "123" give "shop.example_____123".
        assertEquals("shop.example_____123", new Encription(MASTER).decrypt(record.getOther()));

        // The record is found under its new name, and cancelling a second modify returns home.
        click(row(main, "Shop card").findViewById(R.id.record_popup));
        clickPopupItem("Modify");
        click(main, R.id.modify_cancel_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home).getVisibility());
    }

    @Test
    public void deleteAsksFirst() {
        MainActivity main = signUp();
        addRecord(main, R.id.fab_add_email, "Mail", "me@mail.example", "secret1", "");
        drawer(main, R.id.nav_home);
        click(row(main, "Mail").findViewById(R.id.record_popup));
        clickPopupItem("Delete");
        // The negative button keeps the record, and only the positive button deletes it.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(main));
        click(row(main, "Mail").findViewById(R.id.record_popup));
        clickPopupItem("Delete");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Record deleted.", toast());
        assertEquals(0, count(main));
        assertTrue(new DBHelper(main).getAllRecords("type", "Ascending").isEmpty());
    }

    @Test
    public void searchNarrowsTheShownListOnAnyField() throws InterruptedException {
        MainActivity main = signUpWithMailAndShop();
        addRecord(main, R.id.fab_add_device, "Laptop", "", "pin9", "");
        drawer(main, R.id.nav_home);
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Each case pairs a query with the number of rows it should leave. "LAPTOP" shows that
        // matching ignores case, "buyer" finds a username and "secret" finds two passwords.
        // "shop.ex" finds a website address, and an empty query brings back all three records.
        String[][] cases = {{"LAPTOP", "1"}, {"buyer", "1"}, {"secret", "2"}, {"work", "1"}, {"shop.ex", "1"}, {"none", "0"}, {"", "3"}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            // Filtering finishes asynchronously, so the loop polls up to 100 times, 10 ms apart,
            // which is about a second in all. It drains the main looper each time before the count
            // is asserted.
            for (int i = 0; i < 100 && count(main) != Integer.parseInt(c[1]); i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals(c[0], Integer.parseInt(c[1]), count(main));
        }
    }
}
