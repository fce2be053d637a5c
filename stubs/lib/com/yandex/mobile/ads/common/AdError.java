// Stand-in for com.yandex.mobile.ads.common.AdError of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.common;

/** Why a loaded ad could not be shown. */
public class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
