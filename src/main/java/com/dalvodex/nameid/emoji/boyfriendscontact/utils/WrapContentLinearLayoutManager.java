/*
 * Used like a plain LinearLayoutManager built from a context; only the layout pass behaves
 * differently.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager that logs and ignores IndexOutOfBoundsException thrown while laying out children.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is not rethrown, so the layout pass stops where it failed and the
            // error never reaches the caller.
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }
}
