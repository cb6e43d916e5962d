/*
 * A LinearLayoutManager that catches an IndexOutOfBoundsException thrown during layout and logs
 * it, instead of letting it propagate.
 */
package com.dalvodex.nameid.emoji.animojicontact.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public class WrapContentLinearLayoutManager extends LinearLayoutManager{
    public WrapContentLinearLayoutManager(Context context){
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state){
        // When the exception is thrown, that layout pass is abandoned partway and only a log line
        // records it.
        try{
            super.onLayoutChildren(recycler, state);
        }
        catch(IndexOutOfBoundsException e) {
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }
}
