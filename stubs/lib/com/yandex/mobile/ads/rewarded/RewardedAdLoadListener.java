// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAdLoadListener of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;

/** The outcome of a rewarded ad load. */
public interface RewardedAdLoadListener {
    void onAdLoaded(RewardedAd rewardedAd);

    void onAdFailedToLoad(AdRequestError error);
}
