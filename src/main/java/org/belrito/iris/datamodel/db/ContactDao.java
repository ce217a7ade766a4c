/*
 * Stores and loads ContactRecord rows in the contacts table through the shared DatabaseHelper.
 * findContact looks a row up by its id column, and saveContact writes one.
 */
package org.belrito.iris.datamodel.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.belrito.iris.database.DatabaseHelper;

/** Reads and writes directory records (table contacts); a record is found by its IMP id or user id. */
public class ContactDao {
    private final DatabaseHelper helper;

    public ContactDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public ContactRecord findContact(String id) {
        // Try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor c = helper.getReadableDatabase().query("contacts", null, "id = ?", new String[]{id},
                null, null, null)) {
            // No matching row yields null, not an exception.
            if (!c.moveToFirst()) {
                return null;
            }
            return new ContactRecord(id, c.getString(c.getColumnIndexOrThrow("work")),
                    c.getString(c.getColumnIndexOrThrow("mobile")), c.getString(c.getColumnIndexOrThrow("extension")));
        }
    }

    public void saveContact(ContactRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("work", record.getWorkPhone());
        values.put("mobile", record.getMobilePhone());
        values.put("extension", record.getExtension());
        // With CONFLICT_REPLACE, a row that clashes with a table constraint is deleted and the new
        // one is inserted, so a repeated save overwrites instead of failing.
        helper.getWritableDatabase().insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
