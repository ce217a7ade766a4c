/*
 * A plain titled screen; BaseFragment shows the call settings title and toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class CallSettingsFragment extends BaseFragment {
    public static final String TAG = "CallSettingsFragment";

    public CallSettingsFragment() {
        super(R.string.call_settings);
    }
}
