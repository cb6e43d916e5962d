package com.dalvodex.nameid.emoji.boyfriendscontact.emoji.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.Emoji;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.EmojiGridFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.EmojiListener;

import java.util.ArrayList;

/**
 * The emoji keyboard's pages, in the order of EmojiKeyboardView's tab icons: recent, people,
 * nature, objects, places, symbols. Each page is an EmojiGridFragment; a tapped cell goes to the
 * recent list (newest first) and then to the listener.
 */
public class EmojiPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 6;
    private EmojiListener listener;
    private final ArrayList<String> recentEmojis = new ArrayList<>();
    private EmojiGridFragment recentPage;

    public EmojiPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setListener(final EmojiListener listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(final int position) {
        return EmojiGridFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * A page kept by the fragment manager from an earlier adapter is handed back without getItem,
     * so every page is (re)attached to this adapter here.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final EmojiGridFragment page = (EmojiGridFragment) super.instantiateItem(container, position);
        if (position == 0) {
            this.recentPage = page;
        }
        page.setPagerAdapter(this);
        return page;
    }

    public ArrayList<String> getRecentEmojis() {
        return this.recentEmojis;
    }

    /**
     * Called by a page when one of its cells is tapped. The listener gets the emoji with the tapped
     * cell first, then the emoji moves to the front of the recent list and the recent page is
     * redrawn.
     */
    public void onEmojiClicked(final String emoji, final View cell) {
        this.listener.onEmojiAdded(new Emoji(emoji), cell);
        this.recentEmojis.remove(emoji);
        this.recentEmojis.add(0, emoji);
        if (this.recentPage != null) {
            this.recentPage.showEmojis();
        }
    }
}
