/*
 * Runs one conversation's message query in the background and keeps the last list, so a restarted
 * loader hands it back again without a new query. Set the conversation id before loading starts;
 * with none set, the result is an empty list. Results reach the caller only while the loader is
 * started, and onReset drops the kept list so the next start queries again.
 */
package org.belrito.iris.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.items.ChatItem;

import java.util.ArrayList;
import java.util.List;

/** Loads the messages of one conversation from the local store, oldest first. */
public class MessageLoader extends AsyncTaskLoader<List<ChatItem>> {
    private String conversationId;
    private List<ChatItem> messages;

    public MessageLoader(Context context) {
        super(context);
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public List<ChatItem> loadInBackground() {
        if (conversationId == null) {
            return new ArrayList<>();
        }
        return new ArrayList<ChatItem>(DatabaseHelper.getInstance(getContext()).findMessagesByThread(conversationId, 0, null));
    }

    @Override
    public void deliverResult(List<ChatItem> data) {
        messages = data;
        // While stopped, the list is only kept in messages, and the next onStartLoading delivers
        // it.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (messages != null) {
            deliverResult(messages);
        }
        // A new query runs when nothing is kept yet or the content changed since the last load;
        // takeContentChanged also clears that flag.
        if (messages == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        messages = null;
    }
}
