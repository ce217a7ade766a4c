// Stands in for the maker's UMS library (umslibrary) bean: the server's presence answer.
package com.belrito.android.umslibrary.response;

import com.belrito.android.umslibrary.model.PresenceBean;

import java.util.List;

public class PresenceInfoResponse {
    private List<PresenceBean> users;

    public List<PresenceBean> getUsers() {
        return users;
    }
}
