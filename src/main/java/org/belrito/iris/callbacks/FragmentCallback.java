package org.belrito.iris.callbacks;

import androidx.fragment.app.Fragment;

/** Told when a dialog-style fragment has been dismissed. */
public interface FragmentCallback {

    void onFragmentDismissed(Fragment fragment);
}
