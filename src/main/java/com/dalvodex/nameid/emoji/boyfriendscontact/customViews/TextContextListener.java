package com.dalvodex.nameid.emoji.boyfriendscontact.customViews;

/**
 * Told by GoEditText after the user cuts or pastes through the text context menu.
 */
public interface TextContextListener {
    void onCut();

    void onPaste();
}
