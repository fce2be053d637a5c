// Stand-in for com.yandex.mobile.ads.rewarded.Reward of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.rewarded;

/** The reward earned by watching a rewarded ad. */
public interface Reward {
    int getAmount();

    String getType();
}
