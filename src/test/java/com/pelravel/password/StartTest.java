/*
 * Starts the app as a launcher would, by resolving the package's launch intent to its activity
 * class. It prints what that first screen shows and what the activity it starts over itself shows.
 * It then checks that these are sign-up in LoginActivity and WelcomeActivity.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {
    /** Starts the app as a launcher does and prints what its first screen shows. */
    @Test
    public void launcherStartsSignUpWithWelcomeOverIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names its activity only by class name, so reflection turns that name
        // into a class Robolectric can build.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("== " + type.getSimpleName() + " ==\n" + shownText(launcher));

        // The activity the first screen starts is built too, so that its text can be printed
        // alongside.
        Intent over = shadowOf(launcher).getNextStartedActivity();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, over).setup().get();
        System.out.println("== over it: " + welcome.getClass().getSimpleName() + " ==\n" + shownText(welcome));

        assertEquals(LoginActivity.class, type);
        assertTrue(shownText(launcher).contains("Set Master Password"));
        assertEquals(WelcomeActivity.class.getName(), over.getComponent().getClassName());
    }
}
