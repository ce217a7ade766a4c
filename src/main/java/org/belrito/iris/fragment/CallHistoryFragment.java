/*
 * A screen with no logic of its own; it only hands BaseFragment the frag_call_history string
 * resource.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class CallHistoryFragment extends BaseFragment {

    public CallHistoryFragment() {
        super(R.string.frag_call_history);
    }
}
