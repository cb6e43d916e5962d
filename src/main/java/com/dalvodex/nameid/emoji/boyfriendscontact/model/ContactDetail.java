package com.dalvodex.nameid.emoji.boyfriendscontact.model;

/**
 * One row of a profile picker: name is the value acted on (number, email or address) and number
 * is its label.
 */
public class ContactDetail {

    private String name;
    private String number;

    public ContactDetail(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
