package org.belrito.iris.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.MUCParticipant;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.http.ApiService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Callback;

/**
 * The rooms (multi-user chats) module: which rooms the user is in, joining and leaving them on
 * the server, their participants, room invitations from pushes and launch intents ("launch-action"
 * "muc-room" with extra "roomId", optional "roomJid"). Room changes are announced as
 * mucroomlistupdate / mucparticipantlistupdate through the EventQueue.
 */
public class ModuleRouter {

    private static final String TAG = "ModuleRouter";
    private static ModuleRouter instance;

    private final Set<String> activeRooms = new HashSet<>();
    private final Map<String, List<MUCParticipant>> participants = new HashMap<>();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private Intent pendingRoomIntent;
    private String recentRoomId;
    private BroadcastReceiver configReceiver;

    public static synchronized ModuleRouter getInstance() {
        if (instance == null) {
            instance = new ModuleRouter();
        }
        return instance;
    }

    /** Forgets every room and the registered screen (sign-out). */
    public static synchronized void reset() {
        if (instance != null && instance.configReceiver != null) {
            LocalBroadcastManager.getInstance(IrisApp.getInstance()).unregisterReceiver(instance.configReceiver);
        }
        instance = null;
    }

    /** The screen that shows room dialogs; a stored room intent opens once the session is loaded. */
    public synchronized void register(Activity screen) {
        activity = new WeakReference<>(screen);
        if (configReceiver == null) {
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    openPendingRoom((Bundle) null);
                }
            };
            LocalBroadcastManager.getInstance(IrisApp.getInstance()).registerReceiver(configReceiver, new IntentFilter("on_config_complete"));
        }
    }

    public synchronized void setPendingRoomIntent(Intent intent) {
        pendingRoomIntent = intent;
    }

    /** Opens the stored room intent, with the given extras added. */
    public void openPendingRoom(Bundle extras) {
        Intent intent;
        synchronized (this) {
            intent = pendingRoomIntent;
            pendingRoomIntent = null;
        }
        Activity screen = activity.get();
        if (intent != null && screen != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            openRoom(screen, intent);
        }
    }

    public void handleIntent(Activity screen, Intent intent) {
        if (intent != null && "muc-room".equalsIgnoreCase(intent.getStringExtra("launch-action"))) {
            openRoom(screen, intent);
        }
    }

    /** Joins the intent's room and shows its conversation. */
    public void openRoom(final Activity screen, Intent intent) {
        final String roomId = intent.getStringExtra("roomId");
        if (TextUtils.isEmpty(roomId)) {
            Logger.debug(TAG, "Room intent without roomId");
            return;
        }
        String roomJid = intent.getStringExtra("roomJid");
        joinRoom(screen, roomJid != null ? roomJid : roomId, roomId, null).subscribe(
                joined -> showRoom(screen, roomId), error -> Logger.error(TAG, "Room not opened", error));
    }

    private void showRoom(Activity screen, String roomId) {
        if (screen instanceof HomeScreenActivity && !screen.isFinishing()) {
            ((HomeScreenActivity) screen).joinRoom(roomId, ApiService.getInstance().getUserId());
        }
    }

    public synchronized boolean isRoomActive(String roomId) {
        return roomId != null && activeRooms.contains(roomId);
    }

    public synchronized String getRecentRoomId() {
        return recentRoomId;
    }

    public synchronized void setRecentRoomId(String roomId) {
        recentRoomId = roomId;
    }

    /**
     * Joins the room on the server (on the I/O scheduler); emits the room id on the main thread
     * once joined. The nickname, when null, is the user's JID.
     */
    public Observable<Object> joinRoom(Activity screen, String roomJid, final String roomId, String nickname) {
        Logger.debug(TAG, "Joining room " + roomJid + " as " + (nickname != null ? nickname : ApiService.getInstance().getUserJid()));
        return Observable.fromCallable(() -> {
            ApiService.getInstance().joinRoom(roomId);
            List<MUCParticipant> members = ApiService.getInstance().getRoomParticipants(roomId);
            synchronized (this) {
                activeRooms.add(roomId);
                participants.put(roomId, members);
                recentRoomId = roomId;
            }
            notifyRooms();
            return (Object) roomId;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Leaves the room on the server in the background; quiet leaves announce nothing. */
    public void leaveRoom(final String roomId, final boolean quiet) {
        Schedulers.io().scheduleDirect(() -> {
            try {
                ApiService.getInstance().leaveRoom(roomId);
            } catch (Exception e) {
                Logger.error(TAG, "Leave failed for " + roomId, e);
            }
            synchronized (this) {
                activeRooms.remove(roomId);
                participants.remove(roomId);
            }
            if (!quiet) {
                notifyRooms();
            }
        });
    }

    /** The room's participants as last loaded; empty when not loaded. */
    public synchronized List<MUCParticipant> getRoomParticipants(String roomId) {
        List<MUCParticipant> members = participants.get(roomId);
        return members != null ? members : new ArrayList<>();
    }

    /**
     * Reloads the room's participants in the background and announces them; the room's presence,
     * when a callback is given, is asked of the server too.
     */
    public void requestRoomState(final String roomId, final Callback<PresenceInfoResponse> presence) {
        if (presence != null) {
            ApiService.getInstance().getPresenceInfo(roomId, presence);
        }
        Schedulers.io().scheduleDirect(() -> {
            try {
                List<MUCParticipant> members = ApiService.getInstance().getRoomParticipants(roomId);
                synchronized (this) {
                    participants.put(roomId, members);
                }
                EventQueue.getInstance().notifyChange(IrisApp.getInstance().getString(R.string.mucparticipantlistupdate));
            } catch (Exception e) {
                Logger.error(TAG, "Room state failed for " + roomId, e);
            }
        });
    }

    /** The guest link of the user's own room, when the configuration offers guest links. */
    public String getGuestJoinLink() {
        return RoomManager.getInstance().getGuestLink(myRoomId());
    }

    /** The invitation link of the user's own room. */
    public String getMyRoomInvitation() {
        String roomId = myRoomId();
        String url = RoomManager.getInstance().getRoomUrl(roomId, null);
        return url != null ? url : RoomManager.getInstance().getGuestLink(roomId);
    }

    public void registerObserver(ContentObserver observer) {
        EventQueue.getInstance().registerObserver(observer);
    }

    public void unregisterObserver(ContentObserver observer) {
        EventQueue.getInstance().unregisterObserver(observer);
    }

    public void showMucInviteDialog(Activity screen) {
        notifyRooms();
        show(screen, R.string.muc_invite_message);
    }

    public void showGcJoinDialog() {
        show(activity.get(), R.string.muc_join_request_message);
    }

    /** The user may now enter the room named in the push data ("roomId", optional "roomJid"). */
    public void showMucAccessDialog(final Bundle data) {
        final Activity screen = activity.get();
        final String roomId = data != null ? data.getString("roomId") : null;
        if (screen == null || screen.isFinishing() || roomId == null) {
            return;
        }
        new AlertDialog.Builder(screen)
                .setMessage(R.string.muc_join_accepted_message)
                .setPositiveButton(R.string.join_room, (dialog, which) -> openRoom(screen,
                        new Intent().putExtra("roomId", roomId).putExtra("roomJid", data.getString("roomJid"))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void showMucRejectedDialog(Activity screen) {
        show(screen, R.string.muc_join_rejected_message);
    }

    private void show(Activity screen, int message) {
        if (screen != null && !screen.isFinishing()) {
            new AlertDialog.Builder(screen).setMessage(message).setPositiveButton(R.string.ok, null).show();
        }
    }

    private void notifyRooms() {
        EventQueue.getInstance().notifyChange(IrisApp.getInstance().getString(R.string.mucroomlistupdate));
    }

    private static String myRoomId() {
        return RoomManager.getInstance().getRoomId(null, ApiService.getInstance().getUserJid());
    }
}
