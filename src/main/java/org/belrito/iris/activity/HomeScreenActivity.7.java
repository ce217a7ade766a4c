package org.belrito.iris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.belrito.iris.datamodel.db.GroupData;
import org.belrito.iris.datamodel.db.GroupMember;
import org.belrito.iris.chat.AddLocationFragment;
import org.belrito.iris.chat.AnyWhereWithArgsFragment;
import org.belrito.iris.chat.AutoDownloadFragment;
import org.belrito.iris.chat.CallForwardRingFragment;
import org.belrito.iris.chat.CallForwardSettingsFragment;
import org.belrito.iris.chat.CallFromFragment;
import org.belrito.iris.chat.ContactDetailDialogFragment;
import org.belrito.iris.chat.HubFragment;
import org.belrito.iris.chat.CommonDialogFragment;
import org.belrito.iris.chat.MeetingFragment;
import org.belrito.iris.chat.NativeContactDetailsFragment;
import org.belrito.iris.chat.DialpadFragment;
import org.belrito.iris.chat.SecondaryFragment;
import org.belrito.iris.chat.SplitViewFragment;
import org.belrito.iris.chat.AnyWhereFragment;
import org.belrito.iris.chat.GroupMemberFragment;
import org.belrito.iris.chat.DialingServiceFragment;
import org.belrito.iris.chat.RecentCallsFragment;
import org.belrito.iris.chat.DetailFragment;
import org.belrito.iris.chat.WebCallSettingsFragment;
import org.belrito.iris.interfaces.ActivityLaunchGate;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.util.CacheUtils;

/**
 * Home screen that opens each feature screen in R.id.content_frame. Every show method takes an
 * optional FragmentManager: a child manager (for example from getCommonDialogFragmentManager or
 * getSplitViewFragmentManager) places the screen inside that container, and null falls back to the
 * activity's own manager.
 */
public class HomeScreenActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener, androidx.appcompat.widget.SearchView.OnQueryTextListener, ActivityListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ActivityLaunchGate {

    MenuItem menuItem;
    private Toolbar toolbar;
    private HomeScreenHelper homeScreenHelper;
    /**
     * The session data is read each time the task runs, not when the task is created.
     */
    private Runnable cacheRefreshTask = new Runnable() {
        @Override
        public void run() {
            CacheUtils.refresh(AppSession.getInstance().getSessionData());

        }
    };


    /**
     * Does nothing for a null bundle. The bundle is changed in place: "nativeContact" is always
     * set to true before it is passed on.
     */
    public void showContactProfile(Bundle mBundle) {
        Logger.log("HomeScreenActivity", "Launching Contact Profile Screen");
        if (mBundle != null) {
            mBundle.putBoolean("nativeContact", true);

            // With "contentView" set, the profile opens inline: in the common dialog unless the
            // landing target is RECENT_CALLS, where it goes straight into content_frame. Without
            // it, the profile opens as a dialog fragment.
            if (mBundle.getBoolean("contentView", false)) {
                if (getLandingTarget() != DeploymentModel.TargetType.RECENT_CALLS) {
                    mBundle.putInt("fragmentId", 2011);
                    showCommonDialog(mBundle);
                } else {
                    showNativeContactDetails(mBundle, null);
                }
            } else {
                showContactProfileDialog(mBundle);
            }

        }
    }

    /**
     * Added without a container, so it shows only as a dialog. commitAllowingStateLoss lets this
     * run after onSaveInstanceState without an IllegalStateException, but the transaction may be
     * lost if the activity state is restored.
     */
    private void showContactProfileDialog(Bundle args) {
        Logger.log("HomeScreenActivity", "Launching Contact Profile Screen");
        ContactDetailDialogFragment contactProfileFragment = new ContactDetailDialogFragment();
        contactProfileFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(contactProfileFragment, "ContactDetailDialogFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing for a null bundle. Despite the name, this shows RecentCallsFragment.
     */
    public void showContactDetails(Bundle mBundle, FragmentManager mFragmentMansger) {

        if (mBundle != null) {
            if (mFragmentMansger == null) {
                mFragmentMansger = getSupportFragmentManager();
            }

            // Both detail screens are popped by their back stack names, inclusive, so at most one
            // of them is on the stack at a time. This works only because addToBackStack below uses
            // the same TAG as the name.
            mFragmentMansger.popBackStack(RecentCallsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mFragmentMansger.popBackStack(NativeContactDetailsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Logger.log("HomeScreenActivity", "Launching Contact Profile Screen");
            RecentCallsFragment contactDetailsFragment = new RecentCallsFragment();
            contactDetailsFragment.setArguments(mBundle);
            FragmentTransaction transaction = mFragmentMansger.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);


            transaction.replace(R.id.content_frame, contactDetailsFragment, RecentCallsFragment.TAG);
            transaction.addToBackStack(RecentCallsFragment.TAG);
            transaction.commitAllowingStateLoss();

        }
    }

    /**
     * Unlike showContactDetails, a null bundle is not checked here; it is passed to the fragment
     * as its arguments.
     */
    public void showNativeContactDetails(Bundle mBundle, FragmentManager mFragmentManager) {

        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        // Same inclusive pops as in showContactDetails, so opening native details drops any
        // earlier native or recent-calls details entry.
        mFragmentManager.popBackStack(NativeContactDetailsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager.popBackStack(RecentCallsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);


        Logger.log("HomeScreenActivity", "Launching Contact Details Screen for Native contacts");
        NativeContactDetailsFragment nativeContactDetailsFragment = new NativeContactDetailsFragment();
        nativeContactDetailsFragment.setArguments(mBundle);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, nativeContactDetailsFragment, NativeContactDetailsFragment.TAG);
        transaction.addToBackStack(NativeContactDetailsFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showCommonDialog(Bundle mBundle) {
        // Only the fragment under the tag "CommonDialogFragment" is checked. If it exists but its
        // dialog is not showing, a new one is added under the same tag.
        CommonDialogFragment mainDialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        if (mainDialogFragment != null && mainDialogFragment.getDialog() != null && mainDialogFragment.getDialog().isShowing()) {
            if (mainDialogFragment != null && mainDialogFragment.getDialog() != null && mainDialogFragment.getDialog().isShowing()) {
                // Close the visible dialog and open it again with the new arguments
                mainDialogFragment.getDialog().dismiss();
                showCommonDialog(mBundle);
            } else {
                mainDialogFragment.updateContent(mBundle);
            }
        } else {
            Logger.log("HomeScreenActivity", "Launching MainDialogFragment");
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.setArguments(mBundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(commonDialogFragment, "CommonDialogFragment");
            transaction.commitAllowingStateLoss();
        }

    }

    public void dismissCommonDialog() {
        // Does nothing if no common dialog has been added.
        CommonDialogFragment commonDialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        if (commonDialogFragment != null)
            commonDialogFragment.dismiss();
    }

    /**
     * Returns null when no common dialog is present. Passing that null to a show method puts the
     * screen in the activity instead of the dialog.
     */
    public FragmentManager getCommonDialogFragmentManager() {
        CommonDialogFragment commonDialog = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        return commonDialog != null ? commonDialog.getChildFragmentManager() : null;
    }

    /**
     * Returns null on phones, when the landing target is MESSAGING, or when no SplitViewFragment
     * has been added.
     */
    private FragmentManager getSplitViewFragmentManager() {
        if (getLandingTarget() != DeploymentModel.TargetType.MESSAGING && getResources().getBoolean(R.bool.isTablet)) {
            SplitViewFragment splitViewFrgment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
            if (splitViewFrgment != null) {
                return splitViewFrgment.getChildFragmentManager();
            }
        }
        return null;
    }

    /**
     * The slide animations are set only when the activity's manager is used. A screen placed in a
     * passed manager appears without animation, unlike showGroupMemberList.
     */
    public void showGroupMemberFromGroup(FragmentManager mFragmentManager, GroupData groupData) {
        Logger.log("HomeScreenActivity", "Launching Group Member from group data");
        GroupMemberFragment groupDataFragment = new GroupMemberFragment();
        groupDataFragment.setGroupData(groupData);
        FragmentTransaction transaction;
        if (mFragmentManager == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            transaction = mFragmentManager.beginTransaction();
        }

        transaction.replace(R.id.content_frame, groupDataFragment, GroupMemberFragment.TAG);
        transaction.addToBackStack(GroupMemberFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showGroupMemberList(ArrayList<GroupMember> memberList, FragmentManager mFragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Group Member from Member List");
        GroupMemberFragment groupDataFragment = new GroupMemberFragment();
        groupDataFragment.setMemberList(memberList);
        FragmentTransaction transaction;
        if (mFragmentManager == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = mFragmentManager.beginTransaction();
        }

        // Custom animations apply only to operations added after this call, so this must stay
        // before replace.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, groupDataFragment, GroupMemberFragment.TAG);
        transaction.addToBackStack(GroupMemberFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showHubScreen(FragmentManager fragmentManager) {

        Logger.log("HomeScreenActivity", "Launching Hub Screen");
        HubFragment hubFragment = new HubFragment();
        // Each call creates a new HubFragment and pushes another back stack entry, even if a hub
        // screen is already showing. The other single-screen show methods below behave the same
        // way.
        FragmentTransaction transaction = (fragmentManager == null) ? getSupportFragmentManager().beginTransaction() : fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, hubFragment, HubFragment.TAG);
        transaction.addToBackStack(HubFragment.TAG);
        transaction.commitAllowingStateLoss();
    }


    public void showDialingServiceScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Dialing Service Screen");
        DialingServiceFragment dialingServiceFragement = new DialingServiceFragment();
        FragmentTransaction transaction = (fragmentManager == null) ? getSupportFragmentManager().beginTransaction() : fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, dialingServiceFragement, DialingServiceFragment.TAG);
        transaction.addToBackStack(DialingServiceFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showMeetingScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Meeting Screen");
        MeetingFragment  meetingFragment = new  MeetingFragment();
        FragmentTransaction transaction = (fragmentManager == null) ? getSupportFragmentManager().beginTransaction() : fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, meetingFragment, MeetingFragment.TAG);
        transaction.addToBackStack(MeetingFragment.TAG);
        transaction.commitAllowingStateLoss();
    }
    public void showCallFromScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching CallFrom Screen");
        CallFromFragment callFromFragement = new CallFromFragment();
        FragmentTransaction transaction = (fragmentManager == null) ? getSupportFragmentManager().beginTransaction() : fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // The tag and back stack name here are a literal, not a TAG constant. Any popBackStack or
        // findFragmentByTag for this screen must use the same string.
        transaction.replace(R.id.content_frame, callFromFragement, "CallFromFragment");
        transaction.addToBackStack("CallFromFragment");
        transaction.commitAllowingStateLoss();
    }

    public void showAnyWhereScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching AnyWhere Screen");
        AnyWhereFragment anyWhereFragment = new AnyWhereFragment();
        FragmentTransaction transaction = (fragmentManager == null) ? getSupportFragmentManager().beginTransaction() : fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, anyWhereFragment, AnyWhereFragment.TAG);
        transaction.addToBackStack(AnyWhereFragment.TAG);
        transaction.commitAllowingStateLoss();
    }


    /**
     * On tablets the default screen opens in the common dialog with fragmentId 2005. On phones it
     * opens inline with an empty bundle.
     */
    public void showDefaultScreen() {
        Bundle bundle = new Bundle();
        if (getResources().getBoolean(R.bool.isTablet)) {
            bundle.putInt("fragmentId", 2005);
            showCommonDialog(bundle);

        } else {
            showAnyWhereWithArguments(bundle, null);
        }
    }

    public void showAnyWhereWithArguments(Bundle mBundle, FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching AnyWhere Screen");
        FragmentTransaction transaction;
        if (fragmentManager == null) {
            // The manager is reassigned so that the lookup below searches the same manager that
            // runs the transaction.
            fragmentManager = getSupportFragmentManager();
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = fragmentManager.beginTransaction();
        }

        // Reuse the fragment if it is already present; only a new one goes on the back stack
        AnyWhereWithArgsFragment anyWhereWithArgsFragment = (AnyWhereWithArgsFragment) fragmentManager.findFragmentByTag(AnyWhereWithArgsFragment.TAG);
        // mBundle is only attached to a new instance. A reused instance keeps the arguments it was
        // created with, and the new bundle is ignored.
        if (anyWhereWithArgsFragment == null) {

            anyWhereWithArgsFragment = new AnyWhereWithArgsFragment();
            anyWhereWithArgsFragment.setArguments(mBundle);
            transaction.addToBackStack(AnyWhereWithArgsFragment.TAG);
        }
        // The animations are set before replace, which is the operation they apply to.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, anyWhereWithArgsFragment, AnyWhereWithArgsFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showSecondaryScreen(FragmentManager fragmentManager) {
        // The log text repeats the AnyWhere message even though this shows SecondaryFragment.
        Logger.log("HomeScreenActivity", "Launching AnyWhere Screen");
        SecondaryFragment secondaryFragement = new SecondaryFragment();
        FragmentTransaction transaction = (fragmentManager == null) ? getSupportFragmentManager().beginTransaction() : fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, secondaryFragement, SecondaryFragment.TAG);
        transaction.addToBackStack(SecondaryFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showAutoDownloadScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Auto Download Screen");
        AutoDownloadFragment autoDownloadFragment = new AutoDownloadFragment();
        FragmentTransaction transaction = (fragmentManager == null) ? getSupportFragmentManager().beginTransaction() : fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, autoDownloadFragment, AutoDownloadFragment.TAG);
        transaction.addToBackStack(AutoDownloadFragment.TAG);
        transaction.commitAllowingStateLoss();
    }


    public void showDetailScreen(FragmentManager mFragmentManager) {
        DetailFragment detailFragment = new DetailFragment();
        FragmentTransaction transaction;
        if (mFragmentManager == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = mFragmentManager.beginTransaction();
        }
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, detailFragment, DetailFragment.TAG);
        transaction.addToBackStack(DetailFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showArgumentScreen(Bundle mBundle, FragmentManager mFragmentManager) {
        // The local variable has the same name as its class, so DialpadFragment.TAG below reads
        // the static field through the instance. Renaming the variable does not change which tag
        // is used.
        DialpadFragment DialpadFragment = new DialpadFragment();
        DialpadFragment.setArguments(mBundle);
        FragmentTransaction transaction;
        if (mFragmentManager == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = mFragmentManager.beginTransaction();
        }
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, DialpadFragment, DialpadFragment.TAG);
        transaction.addToBackStack(DialpadFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showCallForwardSettings(int callForwardID, FragmentManager mFragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Call Forward Settings Screen");
        CallForwardSettingsFragment settingsFragment = new CallForwardSettingsFragment();
        Bundle mBundle = new Bundle();
        // Settings and ring screens share the "call_fwd_id" key, so both fragments read the id
        // under the same name.
        mBundle.putInt("call_fwd_id", callForwardID);
        settingsFragment.setArguments(mBundle);
        FragmentTransaction transaction = (mFragmentManager == null) ? getSupportFragmentManager().beginTransaction() : mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, settingsFragment, CallForwardSettingsFragment.TAG);
        transaction.addToBackStack(CallForwardSettingsFragment.TAG);
        transaction.commitAllowingStateLoss();
        // Runs right after the commit is queued. commitAllowingStateLoss does not execute the
        // transaction immediately, so the new fragment may not be attached yet.
        hideFragmentFromAccessibility();
    }

    public void showCallForwardRing(int callForwardID, FragmentManager mFragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Call Forward Ring Screen");
        CallForwardRingFragment ringFragment = new CallForwardRingFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("call_fwd_id", callForwardID);
        ringFragment.setArguments(mBundle);
        FragmentTransaction transaction = (mFragmentManager == null) ? getSupportFragmentManager().beginTransaction() : mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, ringFragment, CallForwardRingFragment.TAG);
        transaction.addToBackStack(CallForwardRingFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showAddLocation(String telephoneNumber, FragmentManager mFragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Add Location Screen");
        AddLocationFragment locationFragment = new AddLocationFragment();
        Bundle mBundle = new Bundle();
        // A null telephoneNumber is stored as-is under "telephonenumber".
        mBundle.putString("telephonenumber", telephoneNumber);
        locationFragment.setArguments(mBundle);
        FragmentTransaction transaction = (mFragmentManager == null) ? getSupportFragmentManager().beginTransaction() : mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, locationFragment, AddLocationFragment.TAG);
        transaction.addToBackStack(AddLocationFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showCallSettings(FragmentManager mFragmentManager) {
        Logger.log("HomeScreenActivity", "Launching CallSettings Fragment");
        WebCallSettingsFragment mWebFragment = new WebCallSettingsFragment();
        FragmentTransaction transaction = (mFragmentManager == null) ? getSupportFragmentManager().beginTransaction() : mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, mWebFragment, WebCallSettingsFragment.TAG);
        transaction.addToBackStack(WebCallSettingsFragment.TAG);
        transaction.commitAllowingStateLoss();
    }
}
