/*
 * A plain titled screen whose detail line shows the text passed in as "shared_text".
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class ChatCreateFragment extends BaseFragment {
    public static final String TAG = "ChatCreateFragment";

    public ChatCreateFragment() {
        super(R.string.frag_chat_create);
    }

    @Override
    protected CharSequence getDetail() {
        // Arguments must be set; when "shared_text" is absent, the null detail hides the line.
        return getArguments().getString("shared_text");
    }
}
