/*
 * A screen titled with the app's full name. Its handleBack pops the top back stack entry, and that
 * pop runs asynchronously rather than at once.
 */
package org.belrito.iris.fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseFragment;

public class ShellFragment extends BaseFragment {

    public static final String TAG = "ShellFragment";

    public ShellFragment() {
        super(R.string.app_full_name);
    }

    /** Back leaves the shell screen. */
    public void handleBack() {
        getFragmentManager().popBackStack();
    }
}
