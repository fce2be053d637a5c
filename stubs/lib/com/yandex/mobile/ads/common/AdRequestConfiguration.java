// Stand-in for com.yandex.mobile.ads.common.AdRequestConfiguration of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.common;

import android.location.Location;

/** One ad request: the ad unit and the targeting location. */
public class AdRequestConfiguration {
    private final String adUnitId;
    private final Location location;

    private AdRequestConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        location = builder.location;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Location getLocation() {
        return location;
    }

    public static class Builder {
        private final String adUnitId;
        private Location location;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration(this);
        }
    }
}
