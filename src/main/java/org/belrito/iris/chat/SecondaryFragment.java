/*
 * A screen that passes only the secondary title string to BaseFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class SecondaryFragment extends BaseFragment {
    public static final String TAG = "SecondaryFragment";

    public SecondaryFragment() {
        super(R.string.frag_secondary);
    }
}
