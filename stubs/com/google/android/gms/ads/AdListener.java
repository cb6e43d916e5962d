// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the SDK is not served
// to this build, so the app compiles against this plain copy. Only the callbacks the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
