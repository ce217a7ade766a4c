package org.belrito.iris.chat;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.util.AppUtils;

import java.util.List;

/**
 * The conversations of the local store, newest first: the other party, the unread count and the
 * last message. A row opens its conversation; the button starts a new chat. The list follows the
 * store while the screen is started.
 */
public class MessagesFragment extends SearchListFragment<MessageBean> {

    public static final String TAG = "MessagesFragment";

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refresh(true);
        }
    };

    public MessagesFragment() {
        super(R.string.menu_title_messages);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View fab = view.findViewById(R.id.fragment_fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(v -> ((HomeScreenActivity) getActivity()).startChat(true, null, 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        ConversationStore.getInstance().addObserver(TAG, observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        ConversationStore.getInstance().removeObserver(TAG);
    }

    @Override
    List<MessageBean> load() {
        return ConversationStore.getInstance().getConversations();
    }

    @Override
    String label(MessageBean bean) {
        int unread = ConversationStore.getInstance().getUnreadCount(bean.getWindowId());
        return contactName(AppUtils.isOutgoing(bean) ? bean.getTo() : bean.getFrom())
                + (unread > 0 ? " (" + unread + ")" : "") + "\n" + bean.getBody();
    }

    @Override
    void open(MessageBean bean) {
        ((HomeScreenActivity) getActivity()).openMessage(bean);
    }

    /** Reads the store again; a list refreshed for an incoming message shows its top. */
    public void refresh(boolean incoming) {
        reload();
        if (incoming && listView != null) {
            listView.setSelection(0);
        }
    }

    public void refresh() {
        refresh(false);
    }

    /** While a conversation lies over the list, the list is hidden from accessibility. */
    public void setOverlaid(boolean overlaid) {
        if (getView() != null) {
            getView().setImportantForAccessibility(overlaid
                    ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    public void setFabVisible(boolean visible) {
        if (getView() != null) {
            getView().findViewById(R.id.fragment_fab).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** In edit mode rows can be checked. */
    public void setEditMode(boolean editMode) {
        if (listView != null) {
            listView.setChoiceMode(editMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        }
    }

    /** Tablets: the list pane is shown again (open) or hidden. */
    public void setPanelOpen(boolean open) {
        if (getView() != null) {
            getView().setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }

    public void setUnreadCount(String windowId, int count) {
        ConversationStore.getInstance().setUnreadCount(windowId, count);
        refresh(false);
    }

    /** A deleted chat: the store forgets the conversation and the list drops it. */
    public void removeConversation(String windowId) {
        ConversationStore.getInstance().removeConversation(windowId);
        reload();
    }
}
