/*
 * Holds a contact's id, name and phone number, set once in the only constructor, so the "" field
 * defaults are always replaced by the arguments, which may be null.
 */
package com.callanix.talent.common.entity;

public class ContactPeople {

    private String mContactId = "";

    private String mName = "";

    private String mPhoneNumber = "";

    public ContactPeople(String contactId, String name, String phoneNumber) {
        this.mContactId = contactId;
        this.mName = name;
        this.mPhoneNumber = phoneNumber;
    }

    public String getID() {
        return this.mContactId;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
