/*
 * Follows the first-start path from LoginActivity to WelcomeActivity and on to HelpActivity. It
 * checks that help lays out fourteen numbered topics and that the first shows content and an image
 * while the second hides its image. Closing help and then welcome must leave sign-up on screen. A
 * second test checks that the up arrow finishes help.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTestCase {
    @Test
    public void welcomeOpensHelpWithItsTopicsAndContinueLeavesSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WelcomeActivity welcome = next(login, WelcomeActivity.class);
        click(welcome, R.id.welcome_help_btn);
        HelpActivity help = next(welcome, HelpActivity.class);

        LinearLayout topics = help.findViewById(R.id.help_main_ll);
        assertEquals(14, topics.getChildCount());
        HelpTopicView first = (HelpTopicView) topics.getChildAt(0);
        assertEquals("1. " + help.getString(R.string.h_1), first.getHeading());
        // Here the first topic's content and image are visible as soon as help opens, with no tap
        // needed.
        assertEquals(View.VISIBLE, first.helpview_content1.getVisibility());
        assertEquals(View.VISIBLE, first.helpview_image1.getVisibility());
        assertEquals(View.GONE, ((HelpTopicView) topics.getChildAt(1)).helpview_image1.getVisibility());
        assertTrue(((HelpTopicView) topics.getChildAt(13)).getHeading().startsWith("14. "));

        help.onBackPressed();
        assertTrue(help.isFinishing());
        click(welcome, R.id.welcome_close_btn);
        assertTrue(welcome.isFinishing());
        // Closing welcome must not finish the login screen beneath it.
        assertFalse(login.isFinishing());
        assertTrue(shownText(login).contains("Set Master Password"));
    }

    @Test
    public void helpUpArrowFinishes() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }
}
