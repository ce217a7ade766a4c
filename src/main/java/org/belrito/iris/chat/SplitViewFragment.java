package org.belrito.iris.chat;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.TDS.UC.mob.android.Prod.R;

/**
 * Tablet messaging when messages are not the landing screen: the messages list in the list pane
 * and a conversation in the content pane. "fragmentId" 2008 shows the list, with the
 * conversation of the "details" bundle if there is one; 2009 shows the conversation of the bundle.
 */
public class SplitViewFragment extends BaseDialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.menu_frame).setVisibility(View.VISIBLE);
        if (savedInstanceState == null) {
            showContent(getArguments());
        }
    }

    public void showContent(Bundle bundle) {
        Bundle conversation = bundle;
        if (bundle.getInt("fragmentId", -1) == 2008) {
            if (!hasFragment(MessagesFragment.TAG)) {
                MessagesFragment messages = new MessagesFragment();
                messages.setArguments(bundle);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.menu_frame, messages, MessagesFragment.TAG).commitNowAllowingStateLoss();
            }
            conversation = bundle.getBundle("details");
        }
        if (conversation != null) {
            ConversationFragment chat = new ConversationFragment();
            chat.setArguments(conversation);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, chat, ConversationFragment.TAG).commitAllowingStateLoss();
        }
    }

    public boolean hasFragment(String tag) {
        return isAdded() && getChildFragmentManager().findFragmentByTag(tag) != null;
    }

    public boolean isFragmentMissing(String tag) {
        return !hasFragment(tag);
    }

    /** Phones: the panes' screens go before the dialog does. */
    public void prepareDismiss() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
