// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): the server's web links
// (JSON keys enabled, type, links; each link url, target, ref, enabled, encode).
package com.belrito.android.umslibrary.model;

import java.io.Serializable;
import java.util.List;

public class LinkBean {
    private boolean enabled;
    private String type;
    private List<Link> links;

    public boolean isEnabled() { return enabled; }
    public String getType() { return type; }
    public List<Link> getLinks() { return links; }
    public int getLinkSize() { return links == null ? 0 : links.size(); }

    public static class Link implements Serializable {
        private String url;
        private String target;
        private String ref;
        private boolean enabled;
        private boolean encode;

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        /** "main" (inside the app), "ext" or null. */
        public String getTarget() { return target; }
        public String getRef() { return ref; }
        public boolean isEnabled() { return enabled; }
        public boolean isEncode() { return encode; }
    }
}
