/*
 * Lists the members of a group or of a chat, each a GroupMember or a ContactBean, through the
 * search list hooks. setGroupData or setMemberList supplies the rows, label turns a row into a
 * display name, and open routes a bundle carrying the member's jid to the home screen.
 */
package org.belrito.iris.chat;

import android.os.Bundle;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.GroupData;
import org.belrito.iris.datamodel.db.GroupMember;
import org.belrito.iris.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group (GroupData) or of a chat's member list: group members
 * (GroupMember) or participants (ContactBean). A row opens the member's profile.
 */
public class GroupMemberFragment extends SearchListFragment<Object> {

    public static final String TAG = "GroupMemberFragment";

    /**
     * Starts empty so that loading before either setter yields an empty list, not null.
     */
    private List<?> members = new ArrayList<>();

    public GroupMemberFragment() {
        super(R.string.members);
    }

    public void setGroupData(GroupData groupData) {
        members = groupData.getMembers();
    }

    public void setMemberList(ArrayList<?> memberList) {
        members = memberList;
    }

    @Override
    @SuppressWarnings("unchecked")
    List<Object> load() {
        // The list is handed back without copying, so later changes to the set list show on the
        // next load.
        return (List<Object>) members;
    }

    @Override
    String label(Object member) {
        // Contacts use their display name; group members go through contactName, which falls back
        // to the jid when the contact is unknown.
        return member instanceof ContactBean ? AppUtils.displayName((ContactBean) member) : contactName(jid(member));
    }

    @Override
    void open(Object member) {
        Bundle bundle = new Bundle();
        bundle.putString("contactId", jid(member));
        ((HomeScreenActivity) getActivity()).routeBundle(bundle);
    }

    private static String jid(Object member) {
        // Every member must be a ContactBean or GroupMember; anything else fails the cast.
        return member instanceof ContactBean ? ((ContactBean) member).getJid() : ((GroupMember) member).getJid();
    }
}
