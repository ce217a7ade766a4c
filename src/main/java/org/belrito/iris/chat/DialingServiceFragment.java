/*
 * A plain titled screen; BaseFragment shows the dialing service title and toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class DialingServiceFragment extends BaseFragment {
    public static final String TAG = "DialingServiceFragment";

    public DialingServiceFragment() {
        super(R.string.frag_dialing_service);
    }
}
