/*
 * An AdListener whose callbacks do nothing, which keeps the context it was created with. AdManager
 * subclasses it and calls super before its own handling.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ContextAdListener extends AdListener {
    private Context context;

    public ContextAdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        switch (errorCode) {
            default:
                break;
        }
    }

    @Override
    public void onAdOpened() {

    }
}
