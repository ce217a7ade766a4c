/*
 * A plain titled screen; BaseFragment shows the favorites title and toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class FavoritesFragment extends BaseFragment {
    public static final String TAG = "FavoritesFragment";

    public FavoritesFragment() {
        super(R.string.menu_title_favorites);
    }
}
