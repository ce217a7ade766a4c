/*
 * A plain titled screen; BaseFragment shows the groups title and toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class GroupsFragment extends BaseFragment {
    public static final String TAG = "GroupsFragment";

    public GroupsFragment() {
        super(R.string.menu_title_groups);
    }
}
