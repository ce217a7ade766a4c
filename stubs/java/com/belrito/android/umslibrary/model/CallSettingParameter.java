// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): a typed call-settings parameter of the server's config (JSON keys key, value, type).
package com.belrito.android.umslibrary.model;

public class CallSettingParameter {
    private String key;
    private String value;
    private String type;

    public String getKey() { return key; }
    public String getValue() { return value; }
    public String getType() { return type; }
}
