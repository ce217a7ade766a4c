package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

/** The profile of a contact ("contactId") as a dialog. */
public class ContactDetailDialogFragment extends BaseDialogFragment {

    public ContactDetailDialogFragment() {
        super(R.string.frag_contact_details);
    }

    @Override
    protected CharSequence getDetail() {
        return BaseFragment.contactName(getArguments().getString("contactId"));
    }
}
