/*
 * Decides when to show interstitial and rewarded ads, using unit keys read from the current
 * guide's adKeys, and preloads both units after each show attempt. showInterstitialIfReady gates
 * the audio interstitial with a counter. showRouteStartRewardVideo lets the first route start
 * through, then requires a rewarded ad and falls back to forceShowInterstitial when the result
 * asks for it. Both counters live only in this instance.
 */
package app.guide

import android.util.Log
import app.download.GuideRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdManager(
    private val guideRepository: GuideRepository,
    private val adService: AdService,
    private val appContext: PreferencesViewModel,
    private val analyticsService: AnalyticsService,
    private val connectivityService: NetworkChecker,
    private val popupService: PopupController,
) {
    /**
     * Re-read on every access. It is empty when the guide has no adKeys or no AudioPlayed entry,
     * or when that entry is blank; an empty key makes the show methods return true without any ad.
     */
    private val audioPlayedKey: String
        get() {
            val adKeys = guideRepository.getGuide().adKeys
            if (adKeys != null && adKeys.containsKey("AudioPlayed") && adKeys["AudioPlayed"]!!.isNotBlank()) {
                return adKeys["AudioPlayed"]!!
            }
            return ""
        }

    private val routeStartRewardKey: String
        get() {
            val adKeys = guideRepository.getGuide().adKeys
            if (adKeys != null && adKeys.containsKey("StartRoute") && adKeys["StartRoute"]!!.isNotBlank()) {
                return adKeys["StartRoute"]!!
            }
            return ""
        }

    /**
     * Starts at 1 so the first route start skips the ad; it rises only when a start counts as
     * shown.
     */
    private var routeStartCount = 1

    /**
     * Kept within 1..5; an interstitial is tried once it reaches 5.
     */
    private var interstitialCounter = 1

    private fun loadInterstitialAudioPlayed() {
        Log.d(
            "AdManager",
            "loadInterstitialAudioPlayed calling. audioPlayedInterstitialAdKey: $audioPlayedKey"
        )
        if (audioPlayedKey.isBlank()) {
            return
        }
        adService.preloadInterstitialAd(audioPlayedKey, null)
    }

    private fun loadRouteStartRewardVideo() {
        Log.d(
            "AdManager",
            "loadRouteStartRewardVideo calling. routeStartRewardAdKey: $routeStartRewardKey"
        )
        if (routeStartRewardKey.isBlank()) {
            return
        }
        Log.d(
            "AdManager",
            "loadRouteStartRewardVideo not blank. routeStartRewardAdKey: $routeStartRewardKey"
        )
        adService.preloadRewardedAd(routeStartRewardKey, null)
    }

    suspend fun forceShowInterstitial(): Boolean {
        Log.d("AdManager", "forceShowInterstitial calling")
        var result = false
        // The loading popup is launched as a child so the ad call is not held up by it;
        // withContext returns only after that child has also finished.
        withContext(Dispatchers.Main) {
            launch {
                popupService.showLoadingPopup()
            }
            result = adService.showInterstitial(audioPlayedKey)
            popupService.dismiss()
        }
        Log.d("AdManager", "forceShowInterstitial called. Result: $result")
        return result
    }

    fun preloadAds() {
        loadRouteStartRewardVideo()
        loadInterstitialAudioPlayed()
    }

    suspend fun showInterstitialIfReady(): Boolean {
        if (audioPlayedKey.isEmpty()) {
            return true
        }
        // Requires a non-null activity. A finishing activity is only reported here; the condition
        // below then skips the ad.
        if (appContext.activity.value!!.isFinishing) {
            analyticsService.reportEvent("Current Activity is finishing. Ad Skipped")
        }
        // Example: starting from 1, four calls skip the ad and raise the counter to 5. The fifth
        // call shows the ad, resets the counter to 1, and the increment below leaves 2. A failed
        // show sets 5 and, with shown false, stays at 5, so the next call retries.
        val shown = if (interstitialCounter >= 5 && appContext.foreground.value && !appContext.activity.value!!.isFinishing) {
            val result = forceShowInterstitial()
            interstitialCounter = if (result) 1 else 5
            result
        } else true

        if (shown)
            if (interstitialCounter + 1 <= 5)
                interstitialCounter++
            else
                interstitialCounter = 5

        preloadAds()
        return shown
    }

    suspend fun showRouteStartRewardVideo(scope: CoroutineScope): Boolean {
        Log.d("AdManager", "showRouteStartRewardVideo calling.")


        if (routeStartRewardKey.isEmpty()) {
            return true
        }


        // A rewarded result that needs an interstitial is replaced by the outcome of the audio
        // interstitial.
        val shown = if (routeStartCount > 1) {
            scope.launch {
                popupService.showLoadingPopup()
            }
            Log.d("AdManager", "showRouteStartRewardVideo calling, before showRewardedAd.")
            val rewardAdResult = adService.showRewardedAd(routeStartRewardKey)
            var shownFull = rewardAdResult.rewarded
            if (rewardAdResult.needsInterstitial) {
                shownFull = forceShowInterstitial()
            }
            popupService.dismiss()
            shownFull
        } else
            true
        if (shown)
            routeStartCount++

        preloadAds()
        return shown
    }
}
