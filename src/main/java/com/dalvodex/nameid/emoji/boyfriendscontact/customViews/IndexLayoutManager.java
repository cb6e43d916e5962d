package com.dalvodex.nameid.emoji.boyfriendscontact.customViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;

/**
 * The index column beside a contact list. It follows the list's scrolling and shows the section
 * letter of the first visible row, read from that row's section_title view; when the favourite
 * mark is allowed and that view's tag is "true", the favourite mark shows in place of the letter.
 */
public class IndexLayoutManager extends LinearLayout {
    private final TextView indexText;
    private final ImageView favoriteMark;
    private RecyclerView recyclerView;
    private boolean showFavorite;

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        indexText = new TextView(context);
        indexText.setGravity(Gravity.CENTER);
        indexText.setTextColor(getResources().getColor(R.color.colorPrimary));
        favoriteMark = new ImageView(context);
        favoriteMark.setImageResource(R.drawable.icn_fav_selected);
        favoriteMark.setVisibility(GONE);
        addView(indexText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(favoriteMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void attachRecyclerView(RecyclerView recyclerView, boolean showFavorite) {
        this.recyclerView = recyclerView;
        this.showFavorite = showFavorite;
        // A layout that changes the visible rows also reaches onScrolled, with dx and dy 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                updateIndex();
            }
        });
        updateIndex();
    }

    private void updateIndex() {
        View firstRow = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        TextView sectionTitle = firstRow != null ? (TextView) firstRow.findViewById(R.id.section_title) : null;
        if (sectionTitle == null) {
            indexText.setText("");
            favoriteMark.setVisibility(GONE);
            indexText.setVisibility(VISIBLE);
            return;
        }
        boolean favorite = showFavorite && "true".equals(sectionTitle.getTag());
        indexText.setText(sectionTitle.getText());
        indexText.setVisibility(favorite ? GONE : VISIBLE);
        favoriteMark.setVisibility(favorite ? VISIBLE : GONE);
    }
}
