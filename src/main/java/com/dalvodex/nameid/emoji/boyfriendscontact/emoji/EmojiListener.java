package com.dalvodex.nameid.emoji.boyfriendscontact.emoji;

import android.view.View;

/**
 * Told about every emoji cell tapped on the keyboard, with the tapped cell's view.
 */
public interface EmojiListener {
    void onEmojiAdded(Emoji emoji, View view);
}
