/*
 * A screen with no logic of its own beyond handing BaseFragment the frag_chat_options string
 * resource.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class ChatOptionsFragment extends BaseFragment {

    public ChatOptionsFragment() {
        super(R.string.frag_chat_options);
    }
}
