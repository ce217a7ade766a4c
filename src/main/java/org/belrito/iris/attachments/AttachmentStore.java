/*
 * Records the OkHttp call of each running download or upload by attachment id, with all access
 * synchronized, so transfers can be checked with isActive and stopped with cancelAll.
 */
package org.belrito.iris.attachments;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/** The attachment transfers in flight, by attachment id. */
public class AttachmentStore {
    private static AttachmentStore instance;
    private final Map<String, Call> transfers = new HashMap<>();

    public static synchronized AttachmentStore getInstance() {
        if (instance == null) {
            instance = new AttachmentStore();
        }
        return instance;
    }

    synchronized void track(String attachmentId, Call call) {
        // A second call for the same id replaces the first.
        transfers.put(attachmentId, call);
    }

    synchronized void done(String attachmentId) {
        transfers.remove(attachmentId);
    }

    synchronized boolean isActive(String attachmentId) {
        return transfers.containsKey(attachmentId);
    }

    /** Stops every transfer in flight. */
    public synchronized void cancelAll() {
        // Cancelling leaves entries in place; each worker's finally calls done to remove its own.
        for (Call call : transfers.values()) {
            call.cancel();
        }
    }

    public synchronized void clear() {
        transfers.clear();
    }
}
