/*
 * A serializable chat contact that holds a JID, first and last name and phone number, and derives
 * a one-line name from them. getNameInfo builds the nested NameInfo, whose constructor is
 * package-private, so code outside this package can only get one from getNameInfo.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/** A chat contact: its JID, names and phone number. */
public class ContactBean implements Serializable {
    private String jid;
    private String firstName;
    private String lastName;
    private String phoneNumber;

    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    /** The contact's full name line ("first last"), null when it has no name. */
    public NameInfo getNameInfo() {
        // A null part counts as empty, and trim removes the joining space. For example, first
        // "Ann" and last null give "Ann", while both null give "" and so a null result.
        String text = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        return text.isEmpty() ? null : new NameInfo(text);
    }

    public static class NameInfo implements Serializable {
        private final String text;

        NameInfo(String text) {
            this.text = text;
        }

        public String getText() { return text; }
    }
}
