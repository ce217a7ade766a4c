package org.belrito.iris.managers;

import android.text.TextUtils;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.xsilibrary.model.ContactRef;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.manager.EventQueue;
import org.belrito.iris.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts the app knows (directory and device contacts), by JID. Every saved contact is
 * announced as "contactsupdate?contactId=<jid>".
 */
public class ContactStore {

    private static ContactStore instance;

    private final Map<String, ContactBean> contacts = new LinkedHashMap<>();

    public static synchronized ContactStore getInstance() {
        if (instance == null) {
            instance = new ContactStore();
        }
        return instance;
    }

    public void saveContact(ContactBean contact) {
        synchronized (this) {
            contacts.put(contact.getJid().toLowerCase(), contact);
        }
        EventQueue.getInstance().notifyChange(IrisApp.getInstance().getString(R.string.contactsupdate)
                + "?contactId=" + contact.getJid());
    }

    public synchronized List<ContactBean> getContacts() {
        return new ArrayList<>(contacts.values());
    }

    public synchronized ContactBean findContact(String jid) {
        return jid == null ? null : contacts.get(jid.toLowerCase());
    }

    /** The exact contact, else the closest match (same user part or number). */
    public ContactBean findContactById(String id) {
        ContactBean contact = findContact(id);
        return contact != null ? contact : lookupContact(id);
    }

    /** A contact whose user part (before '@') or phone number matches the given JID's. */
    public synchronized ContactBean lookupContact(String jid) {
        String user = userPart(jid);
        for (ContactBean contact : contacts.values()) {
            if (user.equalsIgnoreCase(userPart(contact.getJid()))) {
                return contact;
            }
        }
        return findSmsContact(jid);
    }

    /** The contact with this phone number (an SMS conversation is keyed by the number). */
    public synchronized ContactBean findSmsContact(String number) {
        String digits = digits(number);
        for (ContactBean contact : contacts.values()) {
            if (!digits.isEmpty() && digits.equals(digits(contact.getPhoneNumber()))) {
                return contact;
            }
        }
        return null;
    }

    /** A reference to call or show; a JID the store doesn't know is referenced by the JID alone. */
    public ContactRef getContactRef(String jid) {
        ContactBean contact = findContact(jid);
        if (contact != null) {
            return toContactRef(contact);
        }
        ContactRef ref = new ContactRef();
        ref.setId(jid);
        ref.setJid(jid);
        ref.setAddress(jid);
        return ref;
    }

    public ContactRef toContactRef(ContactBean contact) {
        ContactRef ref = new ContactRef();
        ref.setId(contact.getJid());
        ref.setJid(contact.getJid());
        ref.setAddress(TextUtils.isEmpty(contact.getPhoneNumber()) ? contact.getJid() : contact.getPhoneNumber());
        ref.setFirstName(contact.getFirstName());
        ref.setLastName(contact.getLastName());
        ref.setDisplayName(AppUtils.joinGuestName(contact.getFirstName(), contact.getLastName()));
        return ref;
    }

    public synchronized void clear() {
        contacts.clear();
    }

    private static String userPart(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }
}
