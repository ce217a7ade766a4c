/*
 * Reads every phone-number row of the device contacts and saves each one as a ContactBean in the
 * ContactStore, with the number as both JID and phone number. refresh only queues this on DataSync
 * and returns before any contact is saved. A missing contacts permission is logged and ends the
 * read.
 */
package org.belrito.iris.manager;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.belrito.android.logging.Logger;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.DataSync;

/**
 * Copies the device's phone contacts into the ContactStore (keyed by number, which is how SMS
 * conversations find their contact).
 */
public class ContactsSync {

    private static final String TAG = "ContactsSync";
    private static ContactsSync instance;

    public static synchronized ContactsSync getInstance() {
        if (instance == null) {
            instance = new ContactsSync();
        }
        return instance;
    }

    /** Reads the device contacts again, in the background. */
    public void refresh() {
        DataSync.getInstance().submit(this::readDeviceContacts);
    }

    private void readDeviceContacts() {
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // A null cursor is allowed in try-with-resources, and the loop's null check then reads
        // nothing.
        try (Cursor cursor = IrisApp.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // A row without a number is skipped, because the number is the contact's key.
                if (number == null) {
                    continue;
                }
                // Splits at the first run of whitespace, so "Jo Ann Lee" gives first name "Jo" and
                // last name "Ann Lee". A null or blank name gives an empty first name and an empty
                // last name.
                String[] names = name == null ? new String[]{""} : name.trim().split("\\s+", 2);
                ContactBean contact = new ContactBean();
                contact.setJid(number);
                contact.setPhoneNumber(number);
                contact.setFirstName(names[0]);
                contact.setLastName(names.length > 1 ? names[1] : "");
                // Each row is saved on its own, so a person with two numbers reaches saveContact
                // twice.
                ContactStore.getInstance().saveContact(contact);
            }
        } catch (SecurityException e) {
            Logger.error(TAG, "No permission to read the device contacts", e);
        }
    }
}
