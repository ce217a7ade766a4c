package org.belrito.iris.managers;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactDao;
import org.belrito.iris.datamodel.db.ContactRecord;
import org.belrito.iris.manager.ContactManager;

import com.belrito.android.xsilibrary.model.ContactRef;

/**
 * Finds directory records (the user's numbers) in the local database, starting from the
 * signed-in user's own contact.
 */
public class ContactLookup {

    private static ContactLookup instance;

    public static synchronized ContactLookup getInstance() {
        if (instance == null) {
            instance = new ContactLookup();
        }
        return instance;
    }

    /** The signed-in user's contact id (IMP id), null while nobody is signed in. */
    public String getCurrentContactId() {
        ContactRef me = ContactManager.getInstance().getMyContact();
        return me == null ? null : me.getContactId();
    }

    public ContactRecord findContact(String id) {
        ContactDao dao = IrisApp.getInstance().getContactDao();
        return id == null || dao == null ? null : dao.findContact(id);
    }
}
