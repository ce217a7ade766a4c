package org.belrito.iris.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.fragment.NetworkAwareFragment;

/**
 * Base of the dialogs. One made with a title resource is a plain alert showing that title, the
 * detail text and the content view of the subclass; the others (common dialog, split view, web
 * link, dial pad) fill the screen with their own view, whose toolbar (R.id.dialog_toolbar) their
 * child screens dress.
 */
public class BaseDialogFragment extends DialogFragment implements NetworkAwareFragment {

    private final int titleRes;
    private DialogInterface.OnDismissListener dismissListener;

    public BaseDialogFragment() {
        this(0);
    }

    protected BaseDialogFragment(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (titleRes == 0) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(titleRes).setMessage(getDetail())
                .setView(createContent()).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel()).create();
    }

    /** The full-screen dialogs share fragment_dialog: a toolbar, a list pane and a content pane. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return titleRes == 0 ? inflater.inflate(R.layout.fragment_dialog, container, false) : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (titleRes == 0) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /** The alert's message; none by default. */
    protected CharSequence getDetail() {
        return null;
    }

    /** The alert's content view; none by default. */
    protected View createContent() {
        return null;
    }

    Toolbar getToolbar() {
        return getView() != null ? (Toolbar) getView().findViewById(R.id.dialog_toolbar) : null;
    }

    public void inflateMenu(Toolbar toolbar, int menuRes, Toolbar.OnMenuItemClickListener listener) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        toolbar.setOnMenuItemClickListener(listener);
    }

    /** Without a listener the icon goes back one screen in the dialog, or closes it at the first. */
    public void setNavigationIcon(Toolbar toolbar, int drawableRes, View.OnClickListener listener) {
        toolbar.setNavigationIcon(drawableRes);
        toolbar.setNavigationOnClickListener(listener != null ? listener : v -> {
            FragmentManager fm = getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            } else {
                dismiss();
            }
        });
    }

    /** A hook: the plain dialogs show nothing that depends on the connection. */
    @Override
    public void onConnectionChanged(boolean connected) {
    }
}
