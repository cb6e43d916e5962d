// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: the SDK is not served
// to this build. A request only carries the test device ids its Builder was given.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
