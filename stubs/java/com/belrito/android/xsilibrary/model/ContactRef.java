// Stand-in for the maker's XSI library (com.belrito.android.xsilibrary.model): a reference to a contact; kept in serialized fragment arguments.
package com.belrito.android.xsilibrary.model;

import java.io.Serializable;

public class ContactRef implements Serializable {
    private String id, userId, jid, address, firstName, lastName, displayName, email, title, company;

    public String getContactId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setEmail(String email) { this.email = email; }
    public void setTitle(String title) { this.title = title; }
    public void setCompany(String company) { this.company = company; }
}
