/*
 * A plain titled screen; BaseFragment shows the call forward ring title and toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class CallForwardRingFragment extends BaseFragment {
    public static final String TAG = "CallForwardRingFragment";

    public CallForwardRingFragment() {
        super(R.string.frag_call_forward_ring);
    }
}
