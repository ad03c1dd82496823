/*
 * Drives backup and restore through MainActivity's drawer panels under Robolectric, then checks
 * the toasts, the files written to the emulated shared storage and the database contents. backup
 * and restoreFromList repeat the taps a user makes; the tests cover storage permission, input
 * checks on backup, restore with and without a backup password and from a content URI after the
 * master password changes, and the rename of the old backup folder.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class BackupRestoreTest extends AppTestCase {
    /**
     * The same folder BackupRestore uses for location 1.
     */
    static File folder1() {
        return new File(Environment.getExternalStorageDirectory(), "Password");
    }

    /**
     * A null password means a backup without one; an empty string ticks the box but types nothing,
     * to reach the "Enter password" check.
     */
    static void backup(MainActivity main, int location, String name, String password) {
        drawer(main, R.id.nav_backup);
        click(main, location);
        type(main, R.id.b_file_name_et, name);
        // Clicking flips the checkbox, so it is clicked only when its state differs from what
        // password asks for.
        if (((android.widget.CheckBox) main.findViewById(R.id.b_use_p_cb)).isChecked() != (password != null)) {
            click(main, R.id.b_use_p_cb);
        }
        if (password != null) {
            type(main, R.id.b_pass_et, password);
        }
        click(main, R.id.backup_btn);
    }

    /** Picks file from the list of location on the Restore panel, then restores it. */
    static void restoreFromList(MainActivity main, int location, String file) {
        drawer(main, R.id.nav_restore);
        click(main, location);
        click(main, R.id.restore_select_btn);
        AlertDialog list = (AlertDialog) dialog();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            // Items are compared with the file name as shown, for example "plain.spbf".
            if (list.getListView().getItemAtPosition(i).equals(file)) {
                list.getListView().performItemClick(null, i, 0);
            }
        }
        idle();
        assertEquals("Selected File:\n" + file, ((TextView) main.findViewById(R.id.restore_selected_file_tv)).getText().toString());
        click(main, R.id.restore_restore_btn);
    }

    static void enterBackupPassword(String password) {
        // The first EditText in the latest dialog is the password field of the prompt that
        // doRestore shows.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(password);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void backupAndRestoreAskForStorageAgainAfterADenial() {
        MainActivity main = signUp();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied and a rationale due, each storage action should lead to a new
        // permission request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        backup(main, R.id.b_l_ad1, "plain", null);
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        drawer(main, R.id.nav_restore);
        click(main, R.id.restore_select_btn);
        // A different request object shows that Restore asked again after the denial at Backup.
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void backupRefusesBadInputAndWritesEveryRecord() throws IOException {
        MainActivity main = signUpWithMailAndShop();
        addRecord(main, R.id.fab_add_device, "Laptop", "", "pin9", "");
        // An empty name is refused before anything is written.
        backup(main, R.id.b_l_ad1, "", null);
        assertEquals("Enter file name", toast());
        backup(main, R.id.b_l_ad1, "plain", null);
        File plain = new File(folder1(), "plain.spbf");
        assertEquals("Backup saved to " + plain.getAbsolutePath(), toast());
        // Three records give a header line plus three record lines.
        assertEquals(4, Files.readAllLines(plain.toPath()).size());
        backup(main, R.id.b_l_ad1, "plain", null);
        assertEquals("This file name is already exists.", toast());

        backup(main, R.id.b_l_ad2, "locked", "");
        assertEquals("Enter password", toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.b_pass_et).getVisibility());
        backup(main, R.id.b_l_ad2, "locked", "bk-pass");
        File locked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "locked.spbf");
        assertEquals("Backup saved to " + locked.getAbsolutePath(), toast());
        String content = new String(Files.readAllBytes(locked.toPath()));
        // The flag is "1", and neither a plain password nor a record name appears in the file.
        assertTrue(content.startsWith("SPBF\t1\t") && !content.contains("secret") && !content.contains("Shop"));
    }

    @Test
    public void restoreBringsRecordsBackUnderANewMasterPassword() throws IOException {
        MainActivity main = signUpWithMailAndShop();
        backup(main, R.id.b_l_ad1, "plain", null);
        backup(main, R.id.b_l_ad2, "locked", "bk-pass");
        DBHelper db = new DBHelper(main);
        // Emptying the table first means each restore's count can be checked against the database
        // afterwards.
        for (Record record : db.getAllRecords("type", "Ascending")) {
            db.deleteRecord(record.getId());
        }
        // Reset takes the old master password once, then the new one twice, and opens MainActivity
        // under "new-pass".
        shadowOf(main).clickMenuItem(R.id.action_reset);
        LoginActivity reset = next(main, LoginActivity.class);
        type(reset, R.id.login_et, MASTER);
        click(reset, R.id.login_btn);
        type(reset, R.id.login_et, "new-pass");
        type(reset, R.id.login_et2, "new-pass");
        click(reset, R.id.login_btn);
        main = next(reset, MainActivity.class);

        click(main, R.id.restore_restore_btn);
        drawer(main, R.id.nav_restore);
        click(main, R.id.restore_restore_btn);
        assertEquals("Select a backup file first.", toast());
        restoreFromList(main, R.id.r_l_ad1, "plain.spbf");
        assertEquals("2 records restored.", toast());
        // A wrong backup password must add nothing: the database still holds only the two records
        // from the first restore.
        restoreFromList(main, R.id.r_l_ad2, "locked.spbf");
        enterBackupPassword("wrong");
        assertEquals("Wrong password or damaged file. Nothing restored.", toast());
        assertEquals(2, db.getAllRecords("type", "Ascending").size());
        // The selection survives the failed attempt, so pressing Restore again reads the same file
        // and prompts once more.
        click(main, R.id.restore_restore_btn);
        enterBackupPassword("bk-pass");
        assertEquals("2 records restored.", toast());

        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3APassword%2Fplain.spbf");
        // The content URI is served from the location-1 file, so the location-3 path restores the
        // same two records.
        shadowOf(main.getContentResolver()).registerInputStream(document, new FileInputStream(new File(folder1(), "plain.spbf")));
        click(main, R.id.r_l_ad3);
        click(main, R.id.restore_select_btn);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
        click(main, R.id.restore_restore_btn);
        assertEquals("2 records restored.", toast());

        drawer(main, R.id.nav_website);
        View shop = row(main, "Shop");
        click(shop.findViewById(R.id.record_password_show));
        assertEquals("secret2", RecordsTest.text(shop, R.id.record_password));
        // Three restores of two records give six rows, since restore adds records rather than
        // replacing them, and "secret2" shows that Shop's password opens under the new master
        // password.
        assertEquals(6, db.getAllRecords("type", "Ascending").size());
    }

    @Test
    public void oldBackupFolderIsRenamedOnOk() throws IOException {
        File old = new File(Environment.getExternalStorageDirectory(), "Password 1.0");
        // The old folder has to exist before sign-up so that MainActivity offers the rename, which
        // the positive button below accepts.
        assertTrue(old.mkdirs() && new File(old, "old.spbf").createNewFile());
        signUp();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed.", toast());
        assertTrue(new File(folder1(), "old.spbf").exists() && !old.exists());
    }
}
