/*
 * Writes every database record to a tab-separated backup file and reads such files back into the
 * database, re-encrypting each field from the master-password key to a backup-password key and
 * back. doBackup builds the whole file in memory from DBHelper's records, then creates the folder
 * if needed and writes it. Restore is two steps that share state: setPathType and a selection (the
 * list dialog, or setSelectedFileName for a content URI) set path_type and selected_file_name,
 * then doRestore reads every line, checks the header and asks for the backup password only when
 * the header flags one. restore then parses every record before inserting any.
 */
package com.pelravel.password;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Backup files (.spbf) in location 1 (the "Password" folder on shared storage), location 2 (the
 * Download folder) or, for restore only, location 3 (a document the file chooser returned, as a
 * content URI). A file is a header line, "SPBF", the protected flag and the check value, then one
 * line a record: type, favourite and the five fields in plain text encrypted with the backup
 * password (the empty string when there is none), so that it restores under any master password.
 */
public class BackupRestore {
    /**
     * Also the plain text of the check value: doBackup encrypts it into the header and restore
     * must decrypt it back to exactly this before reading any record.
     */
    private static final String HEADER = "SPBF";
    /**
     * Tab splitting is safe because the encrypted fields are Base64 with no wrapping and the other
     * two fields are integers, so no field holds a tab or newline.
     */
    private static final String SEPARATOR = "\t";
    private static final String FILE_EXTENSION = ".spbf";

    private final MainActivity activity;
    private final Encription encription;
    private final DBHelper db;
    private String[] file_list = new String[0];
    private String selected_file_name = "";
    /**
     * 1 or 2 picks a folder through getFolder; 3 means selected_file_name is a content URI string
     * rather than a file name.
     */
    private int path_type = 1;

    public BackupRestore(MainActivity activity, String master_password) {
        this.activity = activity;
        this.encription = new Encription(master_password);
        this.db = new DBHelper(activity);
    }

    /**
     * Any location other than 1 gives the Download folder, so 2 and 3 both land here; restore only
     * reaches this for 3 if path_type is misused.
     */
    private File getFolder(int location) {
        if (location == 1) {
            return new File(Environment.getExternalStorageDirectory(), "Password");
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    // older versions saved backups in "Password 1.0"
    public boolean renameFolder() {
        File root = Environment.getExternalStorageDirectory();
        // Returns renameTo's result, so false when the rename does not happen, for example when
        // there is no old folder.
        return new File(root, "Password 1.0").renameTo(new File(root, "Password"));
    }

    public void loadFileList(int location) {
        String[] names = getFolder(location).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(FILE_EXTENSION);
            }
        });
        // File.list returns null when the folder is missing or can't be read; an empty array keeps
        // getDialog on its "No backup files here." branch.
        file_list = (names == null) ? new String[0] : names;
        // Sorted by name, so the dialog shows files alphabetically.
        Arrays.sort(file_list);
    }

    public String[] getFileList() {
        // The array itself is handed out, and getDialog indexes into it when an item is picked.
        return file_list;
    }

    public void doBackup(MainActivity activity, int location, String file_name) {
        doBackup(activity, location, file_name, "");
    }

    public void doBackup(MainActivity activity, int location, String file_name, String password) {
        Encription backup_encription = new Encription(password);
        File folder = getFolder(location);
        File file = new File(folder, file_name + FILE_EXTENSION);
        // The header line for a password backup reads "SPBF", "1" and the encrypted "SPBF",
        // tab-separated; with no password the flag is "0".
        StringBuilder data = new StringBuilder(HEADER + SEPARATOR + (password.isEmpty() ? "0" : "1")
                + SEPARATOR + backup_encription.encrypt(HEADER) + "\n");
        // Each record becomes one line of seven fields: type, favourite, then name, username,
        // password, note and other, so three records make a four-line file.
        for (Record record : db.getAllRecords("type", "Ascending")) {
            data.append(record.getType()).append(SEPARATOR).append(record.getFavourite());
            // The note is read as stored, the other four are decrypted with the master key first;
            // decrypt throws IllegalArgumentException for a value it can't open, and that leaves
            // this method before any file is touched.
            String[] values = {encription.decrypt(record.getName()), encription.decrypt(record.getUsername()),
                    encription.decrypt(record.getPassword()), record.getNote(), encription.decrypt(record.getOther())};
            for (String value : values) {
                data.append(SEPARATOR).append(backup_encription.encrypt(value));
            }
            data.append("\n");
        }
        try {
            // mkdirs returning false becomes an IOException so the failure reaches the same
            // message as a write error.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("can't make " + folder.getAbsolutePath());
            }
            // FileOutputStream replaces any existing file of this name.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data.toString().getBytes(StandardCharsets.UTF_8));
            }
            activity.showMessege("Backup saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG, 2);
        } catch (IOException e) {
            activity.showMessege("Backup failed: " + e.getMessage(), Toast.LENGTH_LONG, 1);
        }
    }

    public void setPathType(int location) {
        path_type = location;
        // Clearing the selection keeps a name picked in one location from being opened in another.
        selected_file_name = "";
    }

    /**
     * The list of the loaded files; picking one selects it and closes the dialog.
     */
    public Dialog getDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Select a backup");
        if (file_list.length == 0) {
            builder.setMessage("No backup files here.");
        } else {
            builder.setItems(file_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This only sets the name; whoever shows the dialog must read
                    // getSelectedFileName after it closes.
                    selected_file_name = file_list[which];
                }
            });
        }
        return builder.create();
    }

    public String getSelectedFileName() {
        return selected_file_name;
    }

    public void setSelectedFileName(String selected_file_name) {
        this.selected_file_name = selected_file_name;
    }

    public void doRestore() {
        if (selected_file_name.isEmpty()) {
            activity.showMessege("Select a backup file first.", Toast.LENGTH_SHORT, 1);
            return;
        }
        final List<String> lines = new ArrayList<>();
        // For location 3 the name is parsed as a URI and opened through the content resolver;
        // otherwise it is a file in the folder.
        try (InputStream in = (path_type == 3) ? activity.getContentResolver().openInputStream(Uri.parse(selected_file_name))
                : new FileInputStream(new File(getFolder(path_type), selected_file_name))) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            activity.showMessege("Can't read the file: " + e.getMessage(), Toast.LENGTH_LONG, 1);
            return;
        }
        // An empty file gives no header fields, so it falls into the "Not a backup file." branch
        // like any line without exactly three fields.
        String[] header = lines.isEmpty() ? new String[0] : lines.get(0).split(SEPARATOR);
        if (header.length != 3 || !header[0].equals(HEADER)) {
            activity.showMessege("Not a backup file.", Toast.LENGTH_LONG, 1);
        } else if (header[1].equals("1")) {
            final EditText password_et = new EditText(activity);
            password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(activity).setTitle("Backup password").setView(password_et)
                    .setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // lines was read before the dialog opened, so a wrong password can be
                            // retried only by calling doRestore again, which rereads the
                            // still-selected file.
                            restore(lines, password_et.getText().toString());
                        }
                    })
                    .setNegativeButton("Cancel", null).show();
        } else {
            restore(lines, "");
        }
    }

    // Every record is read before any is added, so a wrong password restores nothing.
    private void restore(List<String> lines, String password) {
        Encription backup_encription = new Encription(password);
        List<Record> records = new ArrayList<>();
        try {
            // A wrong password makes decrypt throw IllegalArgumentException here, which the catch
            // below turns into the failure message.
            if (!backup_encription.decrypt(lines.get(0).split(SEPARATOR)[2]).equals(HEADER)) {
                throw new IllegalArgumentException("check value differs");
            }
            for (String line : lines.subList(1, lines.size())) {
                String[] fields = line.split(SEPARATOR);
                String[] values = new String[5];
                for (int i = 0; i < values.length; i++) {
                    // Fields 2 to 6 of a line are the five encrypted values; a line with fewer
                    // than seven fields throws ArrayIndexOutOfBoundsException, and so does an
                    // empty line in the middle of the file.
                    values[i] = backup_encription.decrypt(fields[i + 2]);
                }
                // The seven-argument constructor leaves the id unset, so the database assigns new
                // ids and restoring the same file twice adds the records twice; the note is stored
                // in plain text, the rest under the master key.
                records.add(new Record(Integer.parseInt(fields[0]), encription.encrypt(values[0]), encription.encrypt(values[1]),
                        encription.encrypt(values[2]), values[3], encription.encrypt(values[4]), Integer.parseInt(fields[1])));
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            activity.showMessege("Wrong password or damaged file. Nothing restored.", Toast.LENGTH_LONG, 1);
            return;
        }
        // Each record is a separate insert, reached only after the whole file has parsed.
        for (Record record : records) {
            db.createRecord(record);
        }
        activity.showMessege(records.size() + " records restored.", Toast.LENGTH_LONG, 2);
    }
}
