package org.belrito.iris.manager;

import android.text.TextUtils;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.model.ContactRef;

import org.belrito.iris.http.ApiService;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.FeatureConfig;

/**
 * What the configuration says about rooms: a room's id (the user part of its JID), its type
 * (1 the server's own room, 2 an external room opened by URL, -1 none), its URL and guest link,
 * and whether the user's own room can be joined or called.
 */
public class RoomManager {

    private static RoomManager instance;

    public static synchronized RoomManager getInstance() {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    public boolean isRoomsEnabled() {
        return AppUtils.isRoomsEnabled();
    }

    /** The room id: the user part of contactId, else of jid. */
    public String getRoomId(String contactId, String jid) {
        String id = TextUtils.isEmpty(contactId) ? jid : contactId;
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        int at = id.indexOf('@');
        return at < 0 ? id : id.substring(0, at);
    }

    public int getRoomType(String jid) {
        if (!isRoomsEnabled() || TextUtils.isEmpty(jid)) {
            return -1;
        }
        return TextUtils.isEmpty(roomsUrl()) ? 1 : 2;
    }

    /** The external room's URL (room type 2), null otherwise. */
    public String getRoomUrl(String roomId, String jid) {
        String base = roomsUrl();
        String id = roomId != null ? roomId : getRoomId(null, jid);
        return TextUtils.isEmpty(base) || id == null ? null : base + "/" + id;
    }

    /** The guest link of the room, when the configuration enables the guest client. */
    String getGuestLink(String roomId) {
        ConfigDetailsBean config = AppUtils.getConfigDetails();
        String base = FeatureConfig.getInstance().getValue("guestClientUrl");
        if (config == null || !config.isGuestClientEnabled() || TextUtils.isEmpty(base) || roomId == null) {
            return null;
        }
        return base + "?room=" + roomId;
    }

    /** 0 rooms off, 2 only joining is offered (no room contact to call), 1 join and call. */
    public int getRoomStatus(ContactRef contact) {
        if (!isRoomsEnabled()) {
            return 0;
        }
        return contact == null ? 2 : 1;
    }

    public boolean isJoinRoomAvailable() {
        return getRoomType(ApiService.getInstance().getUserJid()) == 1;
    }

    public boolean isCallRoomAvailable(ContactRef contact) {
        return isRoomsEnabled() && isCallable(contact);
    }

    /** A room can be called over VoIP even where phone calling is off. */
    public boolean canCallRoom(ContactRef contact) {
        return hasAddress(contact) && AppUtils.isVoipEnabled();
    }

    public boolean isCallable(ContactRef contact) {
        return hasAddress(contact) && AppUtils.isCallingEnabled();
    }

    public boolean isVideoCapable(ContactRef contact) {
        return isCallable(contact) && AppUtils.isVoipEnabled();
    }

    private static boolean hasAddress(ContactRef contact) {
        return contact != null && !(TextUtils.isEmpty(contact.getAddress()) && TextUtils.isEmpty(contact.getJid()));
    }

    /** Configuration parameter "roomsUrl": base URL of external rooms; none = the server's own rooms. */
    private static String roomsUrl() {
        return FeatureConfig.getInstance().getValue("roomsUrl");
    }
}
