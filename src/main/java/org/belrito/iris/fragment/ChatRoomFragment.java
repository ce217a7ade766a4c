/*
 * A screen whose only code passes the frag_chat_room string resource to BaseFragment.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class ChatRoomFragment extends BaseFragment {

    public ChatRoomFragment() {
        super(R.string.frag_chat_room);
    }
}
