/*
 * A plain titled screen; the conversation's shared content tab, titled by BaseFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class HubFragment extends BaseFragment {
    public static final String TAG = "HubFragment";

    public HubFragment() {
        super(R.string.frag_hub);
    }
}
