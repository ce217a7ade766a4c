/*
 * Hosts one conversation in a frame built in code, holding the chat tab and, when chosen, the
 * shared content tab as child screens. On first creation it puts a ChatFragment into the frame
 * with the conversation's message and the opening bundle, and refreshConversation restarts it with
 * a join action. selectTab hides the chat instead of removing it, so going back to tab 0 shows the
 * same chat, while the hub is added on demand and removed again. refreshChatHeader writes the
 * other party's name into the toolbar title and lets the chat update its subtitle.
 */
package org.belrito.iris.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;

/**
 * One conversation, opened with the bundle of openMessage ("message", "queryString",
 * "actionString", ...). Its tabs are the chat (0, ChatFragment) and the shared content (1, the
 * hub). The chat's title and subtitle sit in the toolbar over this screen.
 */
public class ConversationFragment extends BaseFragment {

    public static final String TAG = "ConversationFragment";

    private int currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame gets the fragment_container id so child transactions can place the chat and
        // hub into it.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.fragment_container);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the chat itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            showChat(getArguments());
        }
    }

    private void showChat(Bundle chatWindowBundle) {
        Bundle args = new Bundle();
        args.putSerializable("messageBean", getMessageBean());
        args.putBundle("chatwindowBundle", chatWindowBundle);
        ChatFragment chat = new ChatFragment();
        chat.setArguments(args);
        // A fresh chat always starts on the chat tab, even if the hub was showing.
        currentTab = 0;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, chat, ChatFragment.TAG).commitAllowingStateLoss();
    }

    public MessageBean getMessageBean() {
        return (MessageBean) getArguments().getSerializable("message");
    }

    /** The home screen joins the open room's conversation: the chat starts again and joins. */
    public void refreshConversation() {
        // Copying keeps the stored arguments free of the join action, so a later recreation does
        // not join again.
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("actionString", "join");
        showChat(bundle);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void selectTab(int tab) {
        FragmentManager fm = getChildFragmentManager();
        Fragment chat = fm.findFragmentByTag(ChatFragment.TAG);
        Fragment hub = fm.findFragmentByTag(HubFragment.TAG);
        FragmentTransaction transaction = fm.beginTransaction();
        // Tab 1 hides the chat, keeping its state, and adds the hub only if none is present, so
        // repeated selects do not stack hubs.
        if (tab == 1) {
            transaction.hide(chat);
            if (hub == null) {
                transaction.add(R.id.fragment_container, new HubFragment(), HubFragment.TAG);
            }
        } else {
            // Any tab other than 1 shows the chat again and drops the hub, so the next visit to
            // tab 1 builds a new hub.
            transaction.show(chat);
            if (hub != null) {
                transaction.remove(hub);
            }
        }
        currentTab = tab;
        transaction.commitAllowingStateLoss();
    }

    /** A contact of the chat changed: its name in the title, the participant summary below. */
    public void refreshChatHeader(MessageBean bean) {
        TextView title = (TextView) getToolbar().findViewById(R.id.toolbar_title);
        // For an outgoing message the other party is the recipient, otherwise the sender.
        title.setText(contactName(AppUtils.isOutgoing(bean) ? bean.getTo() : bean.getFrom()));
        ChatFragment chat = (ChatFragment) getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
        if (chat != null) {
            chat.updateSubtitle(bean);
        }
    }
}
