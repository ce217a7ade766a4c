package org.belrito.iris.activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.TDS.UC.mob.android.Prod.R;

/**
 * Shows the home screen's dialogs and pushed screens, and remembers a landing-page update that
 * has to wait until the activity is ready.
 */
public class HomeScreenHelper {
    private final BaseActivity activity;
    private boolean landingUpdate;

    HomeScreenHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isReady() {
        return activity.isReady();
    }

    public boolean isLandingUpdate() {
        return landingUpdate;
    }

    public void setLandingUpdate(boolean landingUpdate) {
        this.landingUpdate = landingUpdate;
    }

    public void show(DialogFragment dialog, String tag) {
        showDialog(dialog, activity.getSupportFragmentManager(), tag);
    }

    public void showDialog(DialogFragment dialog, String tag) {
        showDialog(dialog, activity.getSupportFragmentManager(), tag);
    }

    public void showDialog(DialogFragment dialog, FragmentManager fm, String tag) {
        if (fm.isStateSaved()) {
            fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        } else {
            dialog.show(fm, tag);
        }
    }

    /** Pushes the screen into the content frame, on the back stack under its tag. */
    public void showFragment(Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }
}
