// Stand-in for com.yandex.mobile.ads.common.MobileAds of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls. Nothing is fetched; initialize calls back at once.
package com.yandex.mobile.ads.common;

import android.content.Context;

/** Entry point of the ads SDK. */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
