// Stands in for the maker's XSI library (xsilibrary) bean: the user's active call that can be pulled.
package com.belrito.android.xsilibrary.core;

public class PullCallRecord {
    private String number;

    public String getNumber() {
        return number;
    }
}
