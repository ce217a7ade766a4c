/*
 * Keeps the server's last presence answer for each JID and turns a presence into display text.
 * fetchPresence starts a server request and returns whatever the map holds at that moment. When a
 * response arrives, the callback stores it and then hands the response on to the caller's
 * callback, so the caller sees the older value first and the fresh one later. The instance lock
 * guards the map for the response handler, the read in fetchPresence and clear().
 */
package org.belrito.iris.managers;

import android.text.TextUtils;
import android.widget.TextView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;

import org.belrito.iris.http.ApiService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Contacts' presence: the last answer of the server for each JID, and how a presence reads.
 */
public class PresenceManager {

    private static PresenceManager instance;

    /**
     * Keyed by the JID exactly as passed to fetchPresence; clear() empties it.
     */
    private final Map<String, PresenceBean> presences = new HashMap<>();

    public static synchronized PresenceManager getInstance() {
        if (instance == null) {
            instance = new PresenceManager();
        }
        return instance;
    }

    /** Returns the presence known now (or null) and asks the server; the answer goes to callback. */
    public PresenceBean fetchPresence(final String jid, final Callback<PresenceInfoResponse> callback) {
        ApiService.getInstance().getPresenceInfo(jid, new Callback<PresenceInfoResponse>() {
            @Override
            public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                PresenceInfoResponse body = response.body();
                if (body != null && body.getUsers() != null && !body.getUsers().isEmpty()) {
                    synchronized (PresenceManager.this) {
                        // Only the first user of the response is kept; a null body or an empty or
                        // null user list leaves any earlier entry in place.
                        presences.put(jid, body.getUsers().get(0));
                    }
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
        // Returns null for a JID that was never answered before, unless its response has already
        // been stored by the time this line runs.
        synchronized (this) {
            return presences.get(jid);
        }
    }

    /** fromServer: the presence's show value (and status text); else the text it was built with. */
    public void renderPresence(TextView view, PresenceBean presence, boolean fromServer) {
        if (!fromServer) {
            view.setText(presence.getPresenceText());
            return;
        }
        String show = presence.getShowValue();
        // A show value of "dnd" in any case gets the localized string; any other value is
        // capitalized, so "away" reads "Away", and a null show gives "" before the status text is
        // added.
        String text = "dnd".equalsIgnoreCase(show) ? view.getContext().getString(R.string.status_dnd) : capitalize(show);
        view.setText(TextUtils.isEmpty(presence.getPresenceText()) ? text : text + " - " + presence.getPresenceText());
    }

    public String getPresenceText(PresenceBean.PresenceState state) {
        // The PRESENCE_ prefix is removed from the constant's name and the rest is capitalized.
        return capitalize(state.name().replace("PRESENCE_", ""));
    }

    public synchronized void clear() {
        presences.clear();
    }

    private static String capitalize(String word) {
        return TextUtils.isEmpty(word) ? "" : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1).toLowerCase(Locale.ROOT);
    }
}
