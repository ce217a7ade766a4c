// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): a service entry of the server's config (JSON keys name, visible).
package com.belrito.android.umslibrary.model;

public class ServiceSettings {
    private String name;
    private boolean visible;

    public String getName() { return name; }
    public boolean isVisible() { return visible; }
}
