/*
 * A screen that passes only the availability menu title to BaseFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class OptionalFragment extends BaseFragment {
    public static final String TAG = "OptionalFragment";

    public OptionalFragment() {
        super(R.string.menu_title_availability);
    }
}
