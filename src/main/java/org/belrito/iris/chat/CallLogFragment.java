package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

/**
 * Recent calls. The home screen refreshes it after calls and puts it in or out of edit mode;
 * the first commit names no store of past calls, so the screen shows its title and its mode.
 */
public class CallLogFragment extends BaseFragment {

    public static final String TAG = "CallLogFragment";

    private boolean editMode;

    public CallLogFragment() {
        super(R.string.frag_call_log);
    }

    @Override
    protected CharSequence getDetail() {
        return editMode ? getString(R.string.frag_edit_mode) : null;
    }

    public void refresh() {
        bind(getView());
    }

    public void reset() {
        setEditMode(false);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }
}
