/*
 * A plain titled screen; BaseFragment shows the call-from title and toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class CallFromFragment extends BaseFragment {
    public CallFromFragment() {
        super(R.string.frag_call_from);
    }
}
