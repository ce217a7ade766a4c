/*
 * Add-location screen whose detail text is the "telephonenumber" argument, so it must be created
 * with arguments set.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class AddLocationFragment extends BaseFragment {
    public static final String TAG = "AddLocationFragment";

    public AddLocationFragment() {
        super(R.string.frag_add_location);
    }

    @Override
    protected CharSequence getDetail() {
        return getArguments().getString("telephonenumber");
    }
}
