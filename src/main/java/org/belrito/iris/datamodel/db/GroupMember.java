package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/** A member of a group list (alias, broadcast, alert), kept with its message. */
public class GroupMember implements Serializable {
    private final String jid;

    public GroupMember(String jid) {
        this.jid = jid;
    }

    public String getJid() { return jid; }
}
