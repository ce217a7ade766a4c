package org.belrito.iris.call.dialog;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseDialogFragment;

/** The call screen, shown under the tag "calldialogfragment". */
public class CallDialogFragment extends BaseDialogFragment {

    public CallDialogFragment() {
        super(R.string.call);
    }
}
