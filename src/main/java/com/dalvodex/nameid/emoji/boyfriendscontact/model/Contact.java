/*
 * A mutable holder for one contact: name variants, id, sort name, photo URIs, colour, emails and
 * phone numbers, group and search metadata, plus a selection flag. Most fields are public or
 * package-visible and are written directly by readers such as ContactCursorReader, with accessors
 * alongside. Equality is based on contact id, and additionally on sort name when one is set. clone
 * is the shallow Object copy.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.model;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/*
 *  Contact:  Stores basic contact related information
 */

public class Contact implements Cloneable {
    public boolean enabled = true;
    public boolean hidden;
    public Uri photo;
    public String strPhoto;
    public int color = 0x00FFFFFF;
    public Uri thumbnail;
    /**
     * The sets are created per instance, so duplicates are dropped. ContactCursorReader adds
     * numbers here after removing their whitespace.
     */
    public Set<String> emails = new HashSet<>();
    public Set<String> phoneNumbers = new HashSet<>();
    public String primaryPhoneNumber;
    public int inVisibleGroup;
    public static String FAVORITES_GROUP = "Favorites";
    public static String FREQUENTS_GROUP = "Frequents";
    public static String API_SEARCH_SOURCE = "api_search";
    public static String CONTACTBOOK_SEARCH_SOURCE = "contactbook_search";
    String nickname;
    String lookupKey;
    String prefix;
    String suffix;
    public String rawName;
    public String displayName;
    public boolean starred;
    public String contactId;
    public String sortName;
    public String subtitle = "";
    //Search Source
    public String sourceName;
    /**
     * Only changed through setSelected; it is not part of equals or toString.
     */
    private boolean selected;
    //Dialler search key the match was found with
    private String searchKey;

    public Contact() {
    }

    public Contact(String name) {
        rawName = name;
    }

    public void setRawName(String name) {
        rawName = name;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getRawName() {
        return this.rawName;
    }

    public void setStrPhoto(String uri) {
        strPhoto = uri;
    }

    /**
     * The copy is shallow, so a clone shares its emails and phoneNumbers sets and its Uri objects
     * with the original; adding a number to one shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isStarred() {
        return this.starred;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getStrPhoto() {
        return this.strPhoto;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPrimaryPhoneNumber() {
        return this.primaryPhoneNumber;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    @Override
    public boolean equals(Object o) {
        // When this contact has a non-empty sort name, the result is false if the contact ids
        // differ, and otherwise depends on whether the sort names match. Example: ids "7" and "7"
        // with sort names "Ann" and "Anne" give false. Without a sort name, only the ids are
        // compared. This contact's id must be set, because it is dereferenced in every branch.
        if (o != null && o instanceof Contact) {
            Contact contact = (Contact) o;
            if (this.getSortName() != null && !this.getSortName().equals("")) {
                if (!this.getContactId().equals(contact.getContactId())) {
                    if (this.getContactId().equals(contact.getContactId())) {
                        return true;
                    }
                    return false;
                } else {
                    return this.getSortName().equals(contact.getSortName());
                }
            } else {
                return this.getContactId().equals(contact.getContactId());
            }
        }
        return false;
    }

    public String getContactId() {

        return contactId;
    }

    public void setPrimaryPhoneNumber(String primaryPhoneNumber) {

        this.primaryPhoneNumber = primaryPhoneNumber;
    }

    public String getSortName() {
        return this.sortName;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSourceName(String source) {
        this.sourceName = source;
    }

    public void setSubtitle(String mSubTitle) {
        this.subtitle = mSubTitle;
    }

    @Override
    public String toString() {
        // Reports only display-related fields; ids, names other than displayName, and search data
        // are omitted.
        return "Contact{" +
                ", inVisibleGroup=" + inVisibleGroup +
                ", color=" + color +
                ", displayName='" + this.displayName + '\'' +
                ", starred=" + this.starred +
                ", photo=" + this.photo +
                ", strPhoto='" + strPhoto + '\'' +
                ", thumbnail=" + this.thumbnail +
                ", emails=" + this.emails +
                ", phoneNumbers=" + this.phoneNumbers +
                ", primaryPhoneNumbers='" + this.primaryPhoneNumber + '\'' +
                '}';
    }
}
