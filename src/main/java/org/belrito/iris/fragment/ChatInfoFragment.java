/*
 * A screen whose only code passes the frag_chat_info string resource to BaseFragment.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class ChatInfoFragment extends BaseFragment {

    public ChatInfoFragment() {
        super(R.string.frag_chat_info);
    }
}
