/*
 * Fills one keyboard page with emoji cells and sends each tap to the pager adapter. `newInstance`
 * stores the page number in the arguments, `onCreateView` creates the grid, and `setPagerAdapter`
 * links the adapter. Both calls run `showEmojis`, which waits until everything the page needs
 * exists, so they may come in either order. `onDestroyView` clears the grid, so a redraw requested
 * while the page has no view does nothing.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.adapters.EmojiPagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * One page of the emoji keyboard: a grid of EmojiTextView cells. Page 0 shows the adapter's
 * recent emojis; pages 1 to 5 show the string arrays of res/values/emojis.xml.
 */
public class EmojiGridFragment extends Fragment {
    private static final String ARG_PAGE = "page";
    /**
     * This is indexed by page number. Slot 0 is never read because page 0 uses the recent list, so
     * it only holds the place.
     */
    private static final int[] EMOJI_ARRAYS = {0, R.array.emoji_people, R.array.emoji_nature, R.array.emoji_objects, R.array.emoji_places, R.array.emoji_symbols};
    private EmojiPagerAdapter pagerAdapter;
    private GridLayout grid;

    public static EmojiGridFragment newInstance(final int page) {
        final EmojiGridFragment fragment = new EmojiGridFragment();
        final Bundle args = new Bundle();
        // The page number lives in the arguments, which the fragment manager keeps when it
        // recreates the fragment.
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPagerAdapter(final EmojiPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        this.showEmojis();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.emoji_grid_page, container, false);
        this.grid = (GridLayout) view.findViewById(R.id.emoji_grid);
        this.showEmojis();
        return view;
    }

    /**
     * Rebuilds the cells. Does nothing before the view exists or, on the recent page, before the
     * adapter is set.
     */
    public void showEmojis() {
        final int page = this.getArguments().getInt(ARG_PAGE);
        if (this.grid == null || (page == 0 && this.pagerAdapter == null)) {
            return;
        }
        // Page 0 reads the adapter's live recent list, so each redraw shows the current order.
        final List<String> emojis = page == 0 ? this.pagerAdapter.getRecentEmojis() : Arrays.asList(this.getResources().getStringArray(EMOJI_ARRAYS[page]));
        final LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Old cells are removed first, so rebuilding after each tap does not stack duplicates.
        this.grid.removeAllViews();
        for (final String emoji : emojis) {
            // Inflated against the grid without attaching, so it gets the grid's layout params,
            // then it is added explicitly below.
            final TextView cell = (TextView) inflater.inflate(R.layout.emoji_grid_cell, this.grid, false);
            cell.setText(emoji);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each listener captures its own cell's emoji string and reports it with the
                    // tapped view.
                    EmojiGridFragment.this.pagerAdapter.onEmojiClicked(emoji, v);
                }
            });
            this.grid.addView(cell);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view, which also makes `showEmojis` return early
        // until `onCreateView` runs again.
        this.grid = null;
    }
}
