// Stand-in for com.yandex.mobile.ads.common.InitializationListener of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.common;

/** Told when the SDK has started. */
public interface InitializationListener {
    void onInitializationCompleted();
}
