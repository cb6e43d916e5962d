package com.dalvodex.nameid.emoji.boyfriendscontact.emoji;

/**
 * One emoji of the keyboard, held as its text (the characters of its code point).
 */
public class Emoji {
    private final String emoji;

    public Emoji(final String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return this.emoji;
    }
}
