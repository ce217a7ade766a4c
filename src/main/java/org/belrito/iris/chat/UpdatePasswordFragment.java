/*
 * A dialog that passes only the update-password title string to BaseDialogFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class UpdatePasswordFragment extends BaseDialogFragment {

    public static final String TAG = "UpdatePasswordFragment";

    public UpdatePasswordFragment() {
        super(R.string.frag_update_password);
    }
}
