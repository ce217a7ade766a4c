/*
 * A dialog with no logic of its own; it only passes the frag_auto_config string resource to
 * BaseDialogFragment.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseDialogFragment;

public class AutoConfigBwkSFragment extends BaseDialogFragment {

    public AutoConfigBwkSFragment() {
        super(R.string.frag_auto_config);
    }
}
