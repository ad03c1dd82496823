/*
 * Drives LoginActivity under Robolectric through sign-up, log-in and master-password reset. Each
 * test checks the toast shown for each refused input, and checks that accepted input starts
 * MainActivity with the master password in master_password. The reset test also reads records back
 * through DBHelper and decrypts them with Encription under the new password. The last test leaves
 * reset by its cancel button and by Back.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {
    @Test
    public void signUpRefusesEmptyAndMismatchedPasswords() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On first start the login screen starts another activity at once, so that intent is taken
        // off the queue first; the null check below then sees only what the refused clicks start.
        shadowOf(login).getNextStartedActivity();
        click(login, R.id.login_btn);
        assertEquals("Enter Passwords", toast());
        type(login, R.id.login_et, "one");
        type(login, R.id.login_et2, "two");
        click(login, R.id.login_btn);
        assertEquals("Password didn't match", toast());
        // Neither refusal may start an activity; only the matching pair typed next does.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Only the second field is retyped; the first still holds "one", so the two now match.
        type(login, R.id.login_et2, "one");
        click(login, R.id.login_btn);
        assertEquals("one", next(login, MainActivity.class).master_password);
    }

    @Test
    public void logInRefusesEmptyAndWrongPasswords() {
        signUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After signUp a fresh LoginActivity works in log-in mode with one field, and it must not
        // start the first-start screen again.
        assertNull("no welcome after the first start", shadowOf(login).getNextStartedActivity());
        click(login, R.id.login_btn);
        assertEquals("Enter Password", toast());
        type(login, R.id.login_et, "wrong");
        click(login, R.id.login_btn);
        assertEquals("Wrong Password", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.login_et, MASTER);
        click(login, R.id.login_btn);
        assertEquals(MASTER, next(login, MainActivity.class).master_password);
    }

    @Test
    public void resetReencryptsEveryRecordUnderTheNewPassword() {
        MainActivity main = signUpWithMailAndShop();

        shadowOf(main).clickMenuItem(R.id.action_reset);
        LoginActivity reset = next(main, LoginActivity.class);
        type(reset, R.id.login_et, "wrong");
        click(reset, R.id.login_btn);
        assertEquals("Wrong Password", toast());
        type(reset, R.id.login_et, MASTER);
        click(reset, R.id.login_btn);
        // The correct old password switches the same activity to asking for a new password without
        // starting another screen.
        assertTrue(shownText(reset).contains("Enter new Password"));
        type(reset, R.id.login_et, "new-pass");
        type(reset, R.id.login_et2, "other");
        click(reset, R.id.login_btn);
        assertEquals("Password didn't match", toast());
        type(reset, R.id.login_et2, "new-pass");
        click(reset, R.id.login_btn);

        main = next(reset, MainActivity.class);
        assertEquals("new-pass", main.master_password);
        String shown = shownText(main);
        // Both records are still listed after re-encryption, and the first still shows its
        // password masked as seven asterisks.
        assertTrue(shown, shown.contains("Mail\nme@mail.example\n*******") && shown.contains("Shop\nbuyer\n"));
        Encription encription = new Encription("new-pass");
        // Sorting by type in descending order puts the website record ahead of the email one, so
        // index 0 is Shop.
        Record website = new DBHelper(main).getAllRecords("type", "Descending").get(0);
        // The stored password and the stored other field must both decrypt under the new key.
        assertEquals("secret2", encription.decrypt(website.getPassword()));
        assertEquals("shop.example", encription.decrypt(website.getOther()));
    }

    @Test
    public void cancelAndBackLeaveResetForMainActivity() {
        MainActivity main = signUp();
        shadowOf(main).clickMenuItem(R.id.action_reset);
        LoginActivity reset = next(main, LoginActivity.class);
        click(reset, R.id.login_cancel_btn);
        assertEquals(MASTER, next(reset, MainActivity.class).master_password);

        // Rebuilding the activity from the same intent reopens it in reset mode, so Back is
        // checked apart from cancel.
        reset = Robolectric.buildActivity(LoginActivity.class, reset.getIntent()).setup().get();
        reset.onBackPressed();
        assertEquals(MASTER, next(reset, MainActivity.class).master_password);
        assertTrue(reset.isFinishing());
    }
}
