/*
 * A plain titled screen; BaseFragment shows the call forward settings title and sets the toolbar
 * title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class CallForwardSettingsFragment extends BaseFragment {
    public static final String TAG = "CallForwardSettingsFragment";

    public CallForwardSettingsFragment() {
        super(R.string.frag_call_forward_settings);
    }
}
