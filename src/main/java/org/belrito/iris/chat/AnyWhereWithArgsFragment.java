/*
 * Uses the same title string as AnyWhereFragment and differs only in its TAG value.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class AnyWhereWithArgsFragment extends BaseFragment {
    public static final String TAG = "AnyWhereWithArgsFragment";

    public AnyWhereWithArgsFragment() {
        super(R.string.frag_anywhere);
    }
}
