/*
 * A screen that passes only the personal assistant title string to BaseFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class PersonalAssistantFragment extends BaseFragment {
    public static final String TAG = "PersonalAssistantFragment";

    public PersonalAssistantFragment() {
        super(R.string.frag_personal_assistant);
    }
}
