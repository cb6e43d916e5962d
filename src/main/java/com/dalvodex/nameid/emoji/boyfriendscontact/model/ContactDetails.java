/*
 * A plain holder for detailed contact fields: name parts, prefix, organisation, job title, sort
 * key, note, emails, photo URI, favourite flag, lookup key and modified time. Callers fill it
 * through setters and read it back through getters. Not every field has both a setter and a
 * getter.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.model;

import android.net.Uri;

import java.util.ArrayList;

public class ContactDetails implements Cloneable {
    private String firstName;
    private String lastName;
    private String middleName;
    private String prefix;
    private String organization;
    private String jobTitle;
    private String sortKey;
    private String note;
    /**
     * Stays null until setEmails is called, so getEmails can return null.
     */
    private ArrayList<String> emails;

    /**
     * No setter is shown, so isPrimary reports false unless some other code in this class sets it.
     */
    private boolean primary;
    private Uri photoUri;
    private boolean favorite;
    private String lookupKey;
    /**
     * Held as a long; the unit and origin are whatever the caller passes to setModifiedTime.
     */
    private long modifiedTime;

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setEmails(ArrayList<String> emails) {
        // Stores the caller's list itself, so later changes to that list are seen through
        // getEmails.
        this.emails = emails;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPrimary() {
        return primary;
    }

    public String getLookupKey() {
        return this.lookupKey;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The shallow Object copy: the clone shares the same emails list and Uri with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getLastName() {
        return lastName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getMiddleName() {
        return this.middleName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getOrganization() {
        return this.organization;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public Uri getPhotoUri() {
        return this.photoUri;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getJobTitle() {
        return this.jobTitle;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    public String getNote() {
        return this.note;
    }

}
