package org.belrito.iris.chat;

import android.view.View;
import android.webkit.WebView;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.util.DynamicBranding;

/** About: the info page (with the branding logo when there is one). */
public class AboutFragment extends BaseDialogFragment {

    public static final String TAG = "AboutFragment";

    public AboutFragment() {
        super(R.string.menu_title_about);
    }

    @Override
    protected View createContent() {
        WebView infoView = new WebView(getActivity());
        DynamicBranding.loadInfoPage(infoView, getActivity());
        return infoView;
    }
}
