package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/** Where the full attachment lives on the server. */
public class AttachmentOriginal implements Serializable {
    private final String url;

    public AttachmentOriginal(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
}
