// Stands in for the maker's XSI library (xsilibrary) bean: the server's answer to a call-pull query.
package com.belrito.android.xsilibrary.core;

public class PullCallResponse {
    // Null when the user has no active call to pull.
    private PullCallRecord record;

    public PullCallRecord getRecord() {
        return record;
    }
}
