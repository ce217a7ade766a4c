/*
 * A screen with no behaviour beyond giving BaseFragment the frag_chat_group string resource.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class ChatGroupFragment extends BaseFragment {

    public ChatGroupFragment() {
        super(R.string.frag_chat_group);
    }
}
