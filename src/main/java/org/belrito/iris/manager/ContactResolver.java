/*
 * Looks a contact up in the ContactStore by its contact id. It returns the store's version when
 * there is one, and otherwise returns the given reference unchanged.
 */
package org.belrito.iris.manager;

import com.belrito.android.xsilibrary.model.ContactRef;

import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.managers.ContactStore;

/**
 * Completes a contact reference with what the ContactStore knows of the contact (number, names).
 */
public class ContactResolver {

    private static ContactResolver instance;

    public static synchronized ContactResolver getInstance() {
        if (instance == null) {
            instance = new ContactResolver();
        }
        return instance;
    }

    /**
     * A null contact throws a NullPointerException at getContactId.
     */
    public ContactRef resolve(ContactRef contact) {
        ContactBean known = ContactStore.getInstance().findContactById(contact.getContactId());
        return known == null ? contact : ContactStore.getInstance().toContactRef(known);
    }
}
