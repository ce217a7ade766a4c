/*
 * A plain titled screen: BaseFragment shows the auto download title and sets the toolbar title.
 */
package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

public class AutoDownloadFragment extends BaseFragment {
    public static final String TAG = "AutoDownloadFragment";

    public AutoDownloadFragment() {
        super(R.string.frag_auto_download);
    }
}
