/*
 * A screen that passes only the support links title string to BaseFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class SupportLinksFragment extends BaseFragment {
    public static final String TAG = "SupportLinksFragment";

    public SupportLinksFragment() {
        super(R.string.frag_support_links);
    }
}
