/*
 * A small holder for a contact's name, number, label, photo URI, id and hidden or starred flags,
 * filled by setters.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.model;

public class ContactInfo {

    String name;
    String number;
    String label;
    String photoUri;
    boolean hidden = false;
    boolean starred = false;

    String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getNumber() {
        return this.number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal only when this one's photo URI is non-empty and matches the
        // other's exactly; name, number and id are ignored. Two entries with empty photo URIs are
        // never equal. This entry's photoUri must be set, because it is dereferenced.
        if (obj != null && obj instanceof ContactInfo) {
            if (!getPhotoUri().equals("") && getPhotoUri().equals(((ContactInfo) obj).getPhotoUri())) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return this.id;
    }
}
