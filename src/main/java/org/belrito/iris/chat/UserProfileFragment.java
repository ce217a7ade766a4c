/*
 * A profile screen whose detail text is the name contactName returns for the "contactId" argument.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class UserProfileFragment extends BaseFragment {
    public static final String TAG = "UserProfileFragment";

    public UserProfileFragment() {
        super(R.string.frag_user_profile);
    }

    @Override
    protected CharSequence getDetail() {
        return contactName(getArguments().getString("contactId"));
    }
}
