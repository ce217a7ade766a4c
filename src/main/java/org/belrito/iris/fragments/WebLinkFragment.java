/*
 * A dialog fragment that hosts a WebView for an in-app link. The caller sets the link and an
 * optional dismiss callback. Once the view exists, the fragment asks HomeScreenActivity to resolve
 * the link, and the activity later pushes the final address in through loadUrl. When the dialog is
 * dismissed, any callback is told.
 */
package org.belrito.iris.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.umslibrary.model.LinkBean;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.callbacks.FragmentCallback;
import org.belrito.iris.chat.BaseDialogFragment;

/**
 * A web link opened inside the app (target "main"). The home screen fills the link's
 * placeholders and hands the URL back through loadUrl.
 */
public class WebLinkFragment extends BaseDialogFragment {

    public static final String TAG = "WebLinkFragment";

    /**
     * These are held only in fields, not in the arguments bundle. They must be set on each
     * instance before it is shown, and an instance the system recreates starts without them.
     */
    private LinkBean.Link link;
    private FragmentCallback callback;
    private WebView webView;

    public void setLink(LinkBean.Link link) {
        this.link = link;
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After the base setup, the method asks the activity, which must be a HomeScreenActivity,
        // to resolve the link. This runs after onCreateView, so webView already exists when the
        // URL comes back through loadUrl.
        super.onViewCreated(view, savedInstanceState);
        ((HomeScreenActivity) getActivity()).fetchContactAndOpenLink(link, false, true);
    }

    public void loadUrl(String url) {
        // webView is null until onCreateView has run, so this only works once the view exists.
        webView.loadUrl(url);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is optional, so the fragment can be dismissed even when no callback was
        // set.
        if (callback != null) {
            callback.onFragmentDismissed(this);
        }
    }
}
