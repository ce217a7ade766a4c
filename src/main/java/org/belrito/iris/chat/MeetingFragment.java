/*
 * A plain titled screen; BaseFragment shows the meeting title and toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class MeetingFragment extends BaseFragment {
    public static final String TAG = "MeetingFragment";

    public MeetingFragment() {
        super(R.string.frag_meeting);
    }
}
