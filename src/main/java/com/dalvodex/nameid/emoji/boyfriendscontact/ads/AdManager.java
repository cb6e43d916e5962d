/*
 * Keeps one shared interstitial ad and loads it as soon as the singleton is built. It loads the
 * next ad each time one is closed, so an ad is usually ready. showRandomAd shows it every time or
 * at random, and getInstance with a flag can ask for an ad to be shown as soon as a load finishes.
 * loadBanner hides a banner view until its ad has loaded.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class AdManager {
    private static AdManager instance;
    /**
     * Static, so a request made through getInstance lasts until the next onAdLoaded, which clears
     * it whether or not it showed an ad.
     */
    private static boolean showAdPending = false;
    private final AppPreferences preferences;
    private Context context;
    private InterstitialAd interstitial;

    private AdManager(Context context) {
        this.context = context;
        preferences = new AppPreferences(context);
        //initialize ad
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.intersial_id));

        interstitial.setAdListener(new ContextAdListener(context) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Starting a new load after each close keeps an ad ready for the next showRandomAd
                // call.
                loadAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                System.out.println(">>>> is show ad:::" + showAdPending);

                if (showAdPending) {
                    interstitial.show();
                }
                showAdPending = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        loadAd();
    }

    /**
     * Only the first call builds the instance, so the context given then is kept, and later
     * contexts are ignored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public static AdManager getInstance(Context context, boolean showAd) {
        // The flag is set even when the instance already exists. It acts only when a load
        // completes, so an ad that is already loaded is not shown by this.
        showAdPending = showAd;
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void loadAd() {
        interstitial.loadAd(new AdRequest.Builder().build());


    }

    public void showRandomAd(int seek) {
        // seek must be at least 1, since Random.nextInt rejects zero or less. For seek 3 the draw
        // is 0, 1 or 2, so the ad is tried one time in three.
        int randomNum = new Random().nextInt(seek);
        Log.d("Advert random", "Ads num :- " + randomNum);
        // seek 1 always draws 0, so this branch makes showing unconditional rather than random.
        if (seek == 1) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            } else if (interstitial.isLoading()) {
                // already loading, nothing to do
            } else {
                loadAd();
            }
        } else if (randomNum == 1) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            } else if (interstitial.isLoading()) {
                // already loading, nothing to do
            } else {
                loadAd();
            }
        }
    }

    public void loadBanner(final AdView adView) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
        // Hidden until onAdLoaded, so a banner that fails to load takes no space in the layout.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

    }
}
