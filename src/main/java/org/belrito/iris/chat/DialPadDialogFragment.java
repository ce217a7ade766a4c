package org.belrito.iris.chat;

import android.os.Bundle;
import android.view.View;

import com.TDS.UC.mob.android.Prod.R;

/** The dial pad as a dialog (the call screen's dial pad tab). */
public class DialPadDialogFragment extends BaseDialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DialPadFragment(), DialPadFragment.TAG).commit();
        }
    }
}
