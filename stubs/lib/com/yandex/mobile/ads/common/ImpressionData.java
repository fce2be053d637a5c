// Stand-in for com.yandex.mobile.ads.common.ImpressionData of Yandex Mobile Ads (com.yandex.android:mobileads, not served on Maven Central):
// only the members the app calls.
package com.yandex.mobile.ads.common;

/** The data of an ad impression. */
public interface ImpressionData {
    String getRawData();
}
