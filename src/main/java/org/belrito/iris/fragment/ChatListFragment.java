/*
 * A screen whose only code passes the frag_chat_list string resource to BaseFragment.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class ChatListFragment extends BaseFragment {

    public ChatListFragment() {
        super(R.string.frag_chat_list);
    }
}
