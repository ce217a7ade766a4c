/*
 * A screen with no logic of its own beyond handing BaseFragment the frag_chat_search string
 * resource.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class ChatSearchFragment extends BaseFragment {

    public ChatSearchFragment() {
        super(R.string.frag_chat_search);
    }
}
