/*
 * Holds one row of the records table as an immutable value except for its id. Code that makes a
 * new record uses the public constructor and leaves id at 0; DBHelper reads rows through the
 * package-private constructor, which also sets the id that update and delete take.
 */
package com.pelravel.password;

/**
 * One stored record. name, username, password and other are held encrypted; favourite is 0 for a
 * favourite and 1 otherwise.
 */
public class Record {
    /**
     * Not final because only the reading constructor sets it; DBHelper.toValues never writes it.
     */
    private int id;
    private final int type;
    private final String name, username, password, note, other;
    private final int favourite;

    public Record(int type, String name, String username, String password, String note, String other, int favourite) {
        this.type = type;
        this.name = name;
        this.username = username;
        this.password = password;
        this.note = note;
        this.other = other;
        this.favourite = favourite;
    }

    Record(int id, int type, String name, String username, String password, String note, String other, int favourite) {
        // Delegates first so every field is set the same way, then adds the id.
        this(type, name, username, password, note, other, favourite);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getNote() {
        return note;
    }

    public String getOther() {
        return other;
    }

    public int getFavourite() {
        return favourite;
    }
}
