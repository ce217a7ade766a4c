package org.belrito.iris.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.logging.Logger;

import org.belrito.iris.activity.HomeScreenActivity;

import java.util.ArrayList;

/**
 * The tablet dialog that shows a screen of the home screen. Its arguments name the screen by
 * "fragmentId": a menu id (with its "position") opens as from the drawer, the 20xx ids as the
 * home screen's show methods do; either way the screen goes into this dialog's content pane.
 */
public class CommonDialogFragment extends BaseDialogFragment {

    public static final String TAG = "CommonDialogFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            updateContent(getArguments());
        }
    }

    public void updateContent(Bundle bundle) {
        int fragmentId = bundle.getInt("fragmentId", -1);
        Logger.debug(TAG, "Showing fragmentId " + fragmentId);
        HomeScreenActivity home = (HomeScreenActivity) getActivity();
        FragmentManager fm = getChildFragmentManager();
        switch (fragmentId) {
            case 2001:
                GroupMemberFragment members = new GroupMemberFragment();
                members.setMemberList((ArrayList<?>) bundle.getSerializable("participantList"));
                show(members, GroupMemberFragment.TAG);
                break;
            case 2002:
                home.showDialPad(bundle, fm);
                break;
            case 2003:
                home.showNewCallFragment(bundle, fm);
                break;
            case 2004:
                home.showRecentCalls(bundle, fm);
                break;
            case 2005:
                home.showAnyWhereWithArguments(bundle, fm);
                break;
            case 2006:
                CallSettingsFragment settings = new CallSettingsFragment();
                settings.setArguments(bundle);
                show(settings, CallSettingsFragment.TAG);
                break;
            case 2010:
                home.showContactDetails(bundle, fm);
                break;
            case 2011:
                home.showNativeContactDetails(bundle, fm);
                break;
            default:
                home.navigateFromMenu(bundle.getInt("position", -1), fragmentId, fm, null);
                break;
        }
    }

    private void show(Fragment fragment, String tag) {
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    /** The home screen hands every activity result to this dialog, which hands it to its screens. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
