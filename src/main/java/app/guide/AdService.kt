package app.guide

import kotlinx.coroutines.CancellableContinuation

/** Loads and shows interstitial and rewarded ads; implemented by MobileAdService. */
interface AdService {
    fun preloadRewardedAd(adBlockId: String, cont: CancellableContinuation<Boolean>?)
    fun preloadInterstitialAd(adBlockId: String, cont: CancellableContinuation<Boolean>?)
    suspend fun showInterstitial(adBlockId: String): Boolean
    suspend fun showRewardedAd(adBlockId: String): ShowResult
}

/** The end of a rewarded ad: whether it rewarded, and whether an interstitial must stand in for it. */
data class ShowResult(val rewarded: Boolean, val needsInterstitial: Boolean)
