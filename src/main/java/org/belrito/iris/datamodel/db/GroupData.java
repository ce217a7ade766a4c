package org.belrito.iris.datamodel.db;

import java.io.Serializable;
import java.util.List;

/** A contact group's members, shown by the group member list. */
public class GroupData implements Serializable {
    private final List<GroupMember> members;

    public GroupData(List<GroupMember> members) {
        this.members = members;
    }

    public List<GroupMember> getMembers() { return members; }
}
