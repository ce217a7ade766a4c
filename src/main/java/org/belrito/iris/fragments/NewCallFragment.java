package org.belrito.iris.fragments;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

/** The number picker for a new call ("type" 1), a transfer (2) or a conference (3). */
public class NewCallFragment extends BaseFragment {

    public static final String TAG = "NewCallFragment";

    public NewCallFragment() {
        super(R.string.frag_new_call);
    }

    @Override
    protected CharSequence getDetail() {
        int type = getArguments().getInt("type", 1);
        return type == 2 ? getString(R.string.frag_transfer) : type == 3 ? getString(R.string.frag_conference) : null;
    }
}
