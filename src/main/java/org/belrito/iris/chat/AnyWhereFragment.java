/*
 * Screen titled by the frag_anywhere string, with no behaviour of its own.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class AnyWhereFragment extends BaseFragment {
    public static final String TAG = "AnyWhereFragment";

    public AnyWhereFragment() {
        super(R.string.frag_anywhere);
    }
}
