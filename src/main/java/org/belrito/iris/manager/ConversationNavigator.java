package org.belrito.iris.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.belrito.android.logging.Logger;
import com.belrito.android.xsilibrary.model.ContactRef;

import org.belrito.iris.call.CallManager;
import org.belrito.iris.datamodel.db.ChatRoom;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.util.AppUtils;

/**
 * Places the calls the screens ask for: a number, a contact, a room's bridge (callType 1 voice,
 * 2 video, 4097 long press). CallManager places them over VoIP or through the device's dialer.
 */
public class ConversationNavigator {

    private static final String TAG = "ConversationNavigator";
    private static ConversationNavigator instance;

    private String pullCallNumber;

    public static synchronized ConversationNavigator getInstance() {
        if (instance == null) {
            instance = new ConversationNavigator();
        }
        return instance;
    }

    /** Calling is available to this user. */
    public boolean canCall() {
        return AppUtils.isCallingEnabled();
    }

    /** Voice and video can be chosen (a picker is shown) only when VoIP calling is on. */
    public boolean hasDialingOptions() {
        return AppUtils.isVoipEnabled();
    }

    public void callNumber(Activity activity, String number, int callType) {
        if (TextUtils.isEmpty(number)) {
            Logger.debug(TAG, "No number to call");
            return;
        }
        Logger.debug(TAG, "Calling " + number + " type " + callType);
        CallManager.getInstance().placeCall(activity, number, callType);
    }

    public void callContact(Activity activity, ContactRef contact, int callType) {
        if (contact == null) {
            Logger.debug(TAG, "No contact to call");
            return;
        }
        callNumber(activity, TextUtils.isEmpty(contact.getAddress()) ? contact.getJid() : contact.getAddress(), callType);
    }

    public void placeContactCall(Activity activity, ContactBean contact, int callType) {
        callNumber(activity, TextUtils.isEmpty(contact.getPhoneNumber()) ? contact.getJid() : contact.getPhoneNumber(), callType);
    }

    /** Calls into the room through its bridge number. */
    public void openRoom(Activity activity, ChatRoom room, int callType) {
        callNumber(activity, AppUtils.getCallableNumber(room), callType);
    }

    /** Remembers the user's call that can be pulled to this device. */
    public synchronized void pullCall(String number) {
        pullCallNumber = number;
    }

    public synchronized void clear() {
        pullCallNumber = null;
    }
}
