/*
 * A screen titled with the contact-details string; its detail text is the name contactName gives
 * for the "contactId" argument.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class NativeContactDetailsFragment extends BaseFragment {
    public static final String TAG = "NativeContactDetailsFragment";

    public NativeContactDetailsFragment() {
        super(R.string.frag_contact_details);
    }

    @Override
    protected CharSequence getDetail() {
        return contactName(getArguments().getString("contactId"));
    }
}
