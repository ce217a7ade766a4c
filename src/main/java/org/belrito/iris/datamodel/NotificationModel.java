package org.belrito.iris.datamodel;

/** A notification shown in the home screen's notification panel. */
public class NotificationModel {
    private final int id;
    private final String text;

    public NotificationModel(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() { return id; }
    public String getText() { return text; }
}
