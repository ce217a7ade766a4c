/*
 * A screen that passes only the panel title string to BaseFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class PanelFragment extends BaseFragment {
    public static final String TAG = "PanelFragment";

    public PanelFragment() {
        super(R.string.frag_panel);
    }
}
