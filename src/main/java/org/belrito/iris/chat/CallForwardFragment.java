/*
 * A plain titled screen; BaseFragment shows the call forward title and its toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class CallForwardFragment extends BaseFragment {
    public static final String TAG = "CallForwardFragment";

    public CallForwardFragment() {
        super(R.string.frag_call_forward);
    }
}
