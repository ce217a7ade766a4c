/*
 * A screen that passes only the preferences menu title string to BaseFragment.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class PreferencesFragment extends BaseFragment {
    public static final String TAG = "PreferencesFragment";

    public PreferencesFragment() {
        super(R.string.menu_title_preferences);
    }
}
