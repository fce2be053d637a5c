// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAd of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

/** A loaded rewarded ad. The stand-in loader never yields one. */
public interface RewardedAd {
    void setAdEventListener(RewardedAdEventListener listener);

    void show(Activity activity);
}
