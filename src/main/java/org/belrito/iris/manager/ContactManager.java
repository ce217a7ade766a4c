package org.belrito.iris.manager;

import android.text.TextUtils;

import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.model.ContactRef;

import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.util.AppUtils;

/**
 * The signed-in user's own contact (whose room the home screen joins and calls), and the
 * contacts kept for the session.
 */
public class ContactManager {

    private static ContactManager instance;

    private ContactRef myContact;

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /** Built from the user's profile; null while nobody is signed in. */
    public synchronized ContactRef getMyContact() {
        UserProfileData profile = AppSession.getInstance().getUserProfile();
        if (profile == null) {
            return null;
        }
        if (myContact == null || !TextUtils.equals(profile.getUserId(), myContact.getUserId())) {
            ContactRef contact = new ContactRef();
            contact.setId(profile.getImpId());
            contact.setUserId(profile.getUserId());
            contact.setJid(profile.getImpId());
            contact.setAddress(profile.getImpId());
            contact.setFirstName(profile.getFirstName());
            contact.setLastName(profile.getLastName());
            contact.setDisplayName(AppUtils.joinGuestName(profile.getFirstName(), profile.getLastName()));
            contact.setEmail(profile.getEmailAddress());
            myContact = contact;
        }
        return myContact;
    }

    /** Forgets the user's contact and every stored contact (sign-out). */
    public synchronized void clear() {
        myContact = null;
        ContactStore.getInstance().clear();
    }
}
