// Stand-in for com.yandex.mobile.ads.interstitial.InterstitialAd of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

/** A loaded full-screen ad. The stand-in loader never yields one. */
public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
