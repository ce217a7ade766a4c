package org.belrito.iris.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.activity.BaseActivity;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.fragment.NetworkAwareFragment;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.util.AppUtils;

/**
 * Base of the home screen's screens. A screen made with a title resource shows the plain view
 * (fragment_simple: its title and an optional detail line) and titles its toolbar. Inside a
 * BaseDialogFragment (tablet) the screen fills the dialog's toolbar; pushed into a content frame
 * (phone) it shows the back arrow on the home screen's toolbar.
 */
public class BaseFragment extends Fragment implements NetworkAwareFragment {

    private final int titleRes;

    public BaseFragment() {
        this(0);
    }

    protected BaseFragment(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (titleRes == 0) {
            return null;
        }
        View view = inflater.inflate(getLayout(), container, false);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(titleRes);
        bind(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        prepareToolbar();
        if (titleRes != 0) {
            setToolbarTitle(getString(titleRes), null, null, null, null);
        }
    }

    protected int getLayout() {
        return R.layout.fragment_simple;
    }

    /** The detail line of the plain view; none by default. */
    protected CharSequence getDetail() {
        return null;
    }

    /** Shows the current detail line again. */
    protected void bind(View view) {
        TextView detail = view == null ? null : (TextView) view.findViewById(R.id.fragment_detail);
        if (detail != null) {
            CharSequence text = getDetail();
            detail.setText(text);
            detail.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public Context getAppContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }

    /** Runs the task on the main thread while the fragment has an activity; drops it otherwise. */
    public void runOnUiThread(Runnable task) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(task);
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** The dialog's toolbar inside a dialog, else the home screen toolbar over this screen's frame. */
    Toolbar getToolbar() {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseDialogFragment) {
            return ((BaseDialogFragment) parent).getToolbar();
        }
        if (parent instanceof BaseFragment) {
            return ((BaseFragment) parent).getToolbar();
        }
        if (getActivity() == null) {
            return null;
        }
        return (Toolbar) getActivity().findViewById(getId() == R.id.menu_frame ? R.id.menu_tool_bar : R.id.content_tool_bar);
    }

    /**
     * In a dialog the dialog's toolbar gets this screen's menu (the action ids shown as actions);
     * a screen pushed into the content frame gets the back arrow.
     */
    public void prepareToolbar() {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseDialogFragment) {
            BaseDialogFragment dialog = (BaseDialogFragment) parent;
            Toolbar toolbar = dialog.getToolbar();
            if (toolbar != null) {
                configureToolbar(toolbar, dialog, this::handleMenuItem);
                for (int id : getActionIds()) {
                    MenuItem item = toolbar.getMenu().findItem(id);
                    if (item != null) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }
            }
        } else if ((parent != null ? parent : this).getId() == R.id.content_frame && getActivity() != null) {
            setBackNavigation(true, R.drawable.action_top_nav_arrow, v -> getActivity().onBackPressed());
        }
    }

    public void setToolbarTitle(String title, String subtitle, View.OnClickListener titleListener,
                                View.OnClickListener subtitleListener, Drawable logo) {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        TextView subtitleView = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setOnClickListener(titleListener);
        }
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            subtitleView.setOnClickListener(subtitleListener);
        }
        toolbar.setLogo(logo);
    }

    // Toolbar hooks. Two names each: ChatFragment overrides the first, WebCallSettingsFragment
    // the second, and the first hands on to the second.

    protected void configureToolbar(Toolbar toolbar, BaseDialogFragment dialog, Toolbar.OnMenuItemClickListener listener) {
        setupToolbar(toolbar, dialog, listener);
    }

    /** By default the dialog's toolbar loses the previous screen's menu and gets a back arrow. */
    protected void setupToolbar(Toolbar toolbar, BaseDialogFragment dialog, Toolbar.OnMenuItemClickListener listener) {
        toolbar.getMenu().clear();
        dialog.setNavigationIcon(toolbar, R.drawable.action_top_nav_arrow, (View.OnClickListener) null);
    }

    protected boolean handleMenuItem(MenuItem item) {
        return onMenuItemSelected(item);
    }

    protected boolean onMenuItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    protected void setBackNavigation(boolean enable, int iconRes, View.OnClickListener listener) {
        setNavigationButton(enable, iconRes, listener);
    }

    protected void setNavigationButton(boolean enable, int iconRes, View.OnClickListener listener) {
        ((HomeScreenActivity) getActivity()).setBackNavigation(enable, listener, iconRes);
    }

    /** Menu ids shown as toolbar actions in a dialog. */
    public int[] getActionIds() {
        return new int[0];
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        bind(getView());
    }

    /** The contact's display name, or the id when the contact is not known. */
    static String contactName(String contactId) {
        ContactBean contact = TextUtils.isEmpty(contactId) ? null : ContactStore.getInstance().findContact(contactId);
        return contact != null ? AppUtils.displayName(contact) : contactId;
    }
}
