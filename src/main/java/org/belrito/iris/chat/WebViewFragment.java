package org.belrito.iris.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TDS.UC.mob.android.Prod.R;

import com.belrito.android.umslibrary.model.LinkBean;

import org.belrito.iris.activity.HomeScreenActivity;

/**
 * The landing web page (menu frame). Its link is the server's landing page link; the home screen
 * fills the link's placeholders (fetchContactAndOpenLink, not landing) and loads the result here
 * through loadUrl.
 */
public class WebViewFragment extends BaseFragment {

    public static final String TAG = "WebViewFragment";

    private LinkBean.Link link;
    private boolean loaded;
    private boolean clearHistory;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (clearHistory) {
                    clearHistory = false;
                    view.clearHistory();
                }
            }
        });
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    @Override
    public void onDestroyView() {
        webView = null;
        loaded = false;
        super.onDestroyView();
    }

    /** The URL of the link (with its placeholders), as the server configured it. */
    public String getUrl() {
        return link != null ? link.getUrl() : null;
    }

    public void setLink(LinkBean.Link link) {
        this.link = link;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** The next page finished clears the back history (a new landing page). */
    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    /** Asks the home screen for the link's URL unless it is loaded already. */
    public void reload() {
        if (!loaded && link != null && webView != null) {
            loaded = true;
            ((HomeScreenActivity) getActivity()).fetchContactAndOpenLink(link, false, false);
        }
    }

    /** The link again, with the placeholders' current values. */
    public void refreshLinks() {
        loaded = false;
        reload();
    }

    /** The page shown, again. */
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** 100: the app came back (the page again); 101: the landing screen is on top again. */
    public void handleEvent(int event) {
        if (event == 100) {
            refresh();
        } else {
            reload();
        }
    }

    /** Back on the landing page: true when the page went back in its own history. */
    public boolean isLandingPage() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** A connection that comes back loads a page that could not load. */
    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            refresh();
        }
    }
}
