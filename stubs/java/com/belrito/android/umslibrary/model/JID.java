// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): an XMPP address; kept in serialized messages.
package com.belrito.android.umslibrary.model;

import java.io.Serializable;

public class JID implements Serializable {
    private final String jid;

    public JID(String jid) { this.jid = jid; }

    @Override
    public String toString() { return jid; }
}
