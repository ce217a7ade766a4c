package org.belrito.iris.datamodel.db;

/** A directory record of the local database (table contacts): the numbers of one user. */
public class ContactRecord {
    private final String id;
    private final String workPhone;
    private final String mobilePhone;
    private final String extension;

    public ContactRecord(String id, String workPhone, String mobilePhone, String extension) {
        this.id = id;
        this.workPhone = workPhone;
        this.mobilePhone = mobilePhone;
        this.extension = extension;
    }

    public String getId() { return id; }
    public String getWorkPhone() { return workPhone; }
    public String getMobilePhone() { return mobilePhone; }
    public String getExtension() { return extension; }
}
