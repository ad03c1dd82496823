/*
 * Checks the panels of MainActivity: the first-start dialog leading to help, the About panel and
 * the drawer links that send view or share intents, every drawer and options-menu item, and the
 * order in which Back unwinds state. assertPanel bundles the three facts that each navigation must
 * set together. nextIntent takes the next intent off Robolectric's queue of started activities, so
 * each test reads the intents in the order its clicks sent them.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainPanelsTest extends AppTestCase {
    /**
     * A panel counts as shown only when its layout is visible, the action-bar title matches and
     * the drawer has the given item checked, so a switch that updates only some of these fails.
     */
    static void assertPanel(MainActivity main, int panel, String title, int checked) {
        assertEquals(View.VISIBLE, main.findViewById(panel).getVisibility());
        assertEquals(title, main.getSupportActionBar().getTitle().toString());
        assertEquals(checked, ((NavigationView) main.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }

    /**
     * Each call uses up one intent, so two calls in a row read two different starts, and null
     * comes back once the queue is empty.
     */
    static Intent nextIntent(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void firstStartDialogYesOpensHelpPanelWithExpandableTopics() {
        MainActivity main = signUp();
        // After signUp exactly one dialog has been shown, and its positive button leads to the
        // help panel.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertPanel(main, R.id.layout_help, "Help", R.id.nav_help);
        LinearLayout topics = main.findViewById(R.id.help_main_ll);
        // The help panel holds fourteen topic views, and each heading is numbered, starting with
        // "1. ".
        assertEquals(14, topics.getChildCount());
        ExpandableHelpTopicView first = (ExpandableHelpTopicView) topics.getChildAt(0);
        assertEquals("1. " + main.getString(R.string.h_1), first.getHeading());
        click(first.helpview_heading_rl);
        // The description string is split on '@'. Expanding a topic adds one child for each part
        // plus one more, so a description with three parts gives four children.
        int parts = main.getString(R.string.h_1_d).split("@").length;
        assertEquals(parts + 1, first.helpview_content_main_ll.getChildCount());
        // A second tap collapses the topic and removes every content child.
        click(first.helpview_heading_rl);
        assertEquals(0, first.helpview_content_main_ll.getChildCount());

        // Restarting MainActivity with the same intent must not show the dialog again, so the
        // count of shown dialogs stays at one.
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        assertEquals("the welcome shows once", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aboutAndDrawerLinksSendTheirIntents() {
        MainActivity main = signUp();
        drawer(main, R.id.nav_about);
        assertPanel(main, R.id.layout_info, "About", R.id.nav_about);
        // Each pair links a button on the About panel to the string resource that its ACTION_VIEW
        // intent must carry as data.
        int[][] links = {{R.id.info_pp_btn, R.string.privacy_policy_link}, {R.id.info_rate_btn, R.string.app_link},
                {R.id.info_app_ad_or, R.string.or_app_ad_url}, {R.id.info_app_ad_psychrometry, R.string.psychrometry_app_ad_url},
                {R.id.info_app_ad_unitconverter, R.string.unitconverter_app_ad_url}};
        for (int[] link : links) {
            click(main, link[0]);
            Intent intent = nextIntent(main);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(main.getString(link[1]), intent.getDataString());
        }
        drawer(main, R.id.nav_rate);
        assertEquals(main.getString(R.string.app_link), nextIntent(main).getDataString());

        // Two share starts are queued, one from the About button and one from the drawer, and the
        // loop below takes both off the queue.
        click(main, R.id.info_share_btn);
        drawer(main, R.id.nav_share);
        for (int i = 0; i < 2; i++) {
            // The started intent is a chooser that wraps the real ACTION_SEND intent under
            // EXTRA_INTENT, so the send is read from that extra.
            Intent share = nextIntent(main).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(main.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void drawerAndMenuItemsGoWhereTheySay() {
        MainActivity main = signUp();
        // Each row is a drawer item, the panel it must show and the title string it must set. Home
        // comes last, so the loop ends on the home panel titled with the app name.
        int[][] items = {{R.id.nav_all, R.id.layout_home, R.string.all}, {R.id.nav_email, R.id.layout_home, R.string.email},
                {R.id.nav_device, R.id.layout_home, R.string.device}, {R.id.nav_social, R.id.layout_home, R.string.social},
                {R.id.nav_website, R.id.layout_home, R.string.website}, {R.id.nav_card, R.id.layout_home, R.string.card},
                {R.id.nav_add, R.id.layout_add, R.string.add}, {R.id.nav_backup, R.id.layout_backup, R.string.backup},
                {R.id.nav_restore, R.id.layout_restore, R.string.restore}, {R.id.nav_help, R.id.layout_help, R.string.help},
                {R.id.nav_home, R.id.layout_home, R.string.app_name}};
        for (int[] item : items) {
            drawer(main, item[0]);
            assertPanel(main, item[1], main.getString(item[2]), item[0]);
        }
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertPanel(main, R.id.layout_info, "About", R.id.nav_about);
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertPanel(main, R.id.layout_help, "Help", R.id.nav_help);

        // Settings opens as a separate activity: MainActivity passes the master password on and
        // finishes itself, so a fresh MainActivity is built before each further menu check.
        drawer(main, R.id.nav_setting);
        assertEquals(MASTER, next(main, SettingActivity.class).master_password);
        assertTrue(main.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(MASTER, next(main, SettingActivity.class).master_password);
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesDrawerThenLeavesAddThenGoesHomeThenExits() {
        MainActivity main = signUp();
        // The banner's ad load fails in this environment, and the activity reacts by hiding the
        // banner.
        assertEquals("the banner hides after its failed load", View.GONE, main.findViewById(R.id.banner_adview).getVisibility());
        drawer(main, R.id.nav_email);
        // Add is opened from the Email list, so Back must return to that list with its title and
        // checked item, not to home.
        click(main, R.id.fab_add_device);
        main.onBackPressed();
        assertPanel(main, R.id.layout_home, "Email", R.id.nav_email);
        drawer(main, R.id.nav_backup);
        // From backup, and from restore below, Back goes to the home panel titled Password, not to
        // the Email list shown before.
        main.onBackPressed();
        assertPanel(main, R.id.layout_home, "Password", R.id.nav_home);
        drawer(main, R.id.nav_restore);
        main.onBackPressed();
        assertPanel(main, R.id.layout_home, "Password", R.id.nav_home);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so that it is fully open before Back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertFalse("Back closes the open drawer first", main.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
