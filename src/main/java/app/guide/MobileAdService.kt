/*
 * Loads and shows Yandex Mobile Ads interstitial and rewarded ads by ad block id, turning the
 * SDK's callback listeners into suspending calls. Each block id has at most one AdRequestItem per
 * ad kind, held in one of two maps. The item holds the loader, the loaded ad, the coroutines
 * waiting for the load and the continuation of a pending show. A show call first awaits the load
 * under a timeout, preloading if no entry exists, then suspends until an event listener or a
 * fallback branch resumes the show continuation. Finally it releases the entry, so the next call
 * for that id starts a fresh load.
 */
package app.guide

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Log
import app.download.GuideRepository
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Loaders are built from context, ads are shown over the activity that appContext currently
 * exposes, and every request carries the guide's coordinates from guideRepository.
 */
class MobileAdService(
    private val context: Context,
    val appContext: AppContext,
    private val guideRepository: GuideRepository
) : AdService {

    private val logTag = "AdManager"
    /**
     * An entry exists from the start of a load until release, covering loading, loaded-but-unshown
     * and showing states.
     */
    private val interstitialAds = mutableMapOf<String, AdRequestItem>()
    /**
     * Same as interstitialAds, but its entries also carry isError, which showRewardedAd reads
     * after the show and before release.
     */
    private val rewardedAds = mutableMapOf<String, AdRequestItem>()

    /**
     * Detaches both SDK listeners so late callbacks no longer reach this item, then drops the
     * item. An unknown id is a no-op.
     */
    private fun releaseInterstitialAd(adBlockId: String){
        if (interstitialAds.containsKey(adBlockId)) {
            Log.d(logTag, "Removing asBlockId from interstial list $adBlockId")
            // The containsKey check above makes this non-null assertion hold.
            val adRequestItem = interstitialAds[adBlockId]!!
            (adRequestItem.ad as InterstitialAd?)?.setAdEventListener(null)
            (adRequestItem.loader as InterstitialAdLoader).setAdLoadListener(null)
            // Dropped waiters are not resumed here; an await caller still suspended ends at its
            // own timeout.
            adRequestItem.waiters.clear()
            adRequestItem.showContinuation = null
            adRequestItem.ad = null
            interstitialAds.remove(adBlockId)
        }
    }

    /**
     * Rewarded counterpart of releaseInterstitialAd, with the same steps.
     */
    private fun releaseRewardedAd(adBlockId: String){
        if (rewardedAds.containsKey(adBlockId)) {
            val adRequestItem = rewardedAds[adBlockId]!!
            (adRequestItem.ad as RewardedAd?)?.setAdEventListener(null)
            (adRequestItem.loader as RewardedAdLoader).setAdLoadListener(null)
            adRequestItem.waiters.clear()
            adRequestItem.showContinuation = null
            adRequestItem.ad = null
            rewardedAds.remove(adBlockId)
        }
    }

    /**
     * Starts a load only when no entry exists for the id; otherwise it does nothing and cont is
     * not registered, so callers that find an entry must join its waiters themselves, as
     * awaitRewardedLoaded does.
     */
    override fun preloadRewardedAd(adBlockId: String, cont: CancellableContinuation<Boolean>?) {
        if (!rewardedAds.containsKey(adBlockId)) {
            Log.d(logTag, "preloadRewardedAdAndWait ad is not loaded")
            val rewardedAdLoader = RewardedAdLoader(context)
            val requestItem = AdRequestItem(adBlockId, mutableListOf(), rewardedAdLoader)

            // A null cont, a plain preload with no one waiting, just starts the load.
            cont?.let { requestItem.waiters.add(it) }

            rewardedAdLoader.setAdLoadListener(object : RewardedAdLoadListener {
                // Waiters get true even on failure, and the entry is then released. showRewardedAd
                // therefore finds no entry and reports the ad as shown without displaying
                // anything.
                override fun onAdFailedToLoad(error: AdRequestError) {
                    Log.d(logTag, "RewardedAdLoadListener ad not loaded. Description: ${error.description}. Code: ${error.code}")
                    // a copy: a waiter resumed here on the main thread may release the entry and its list
                    requestItem.waiters.toList().forEach { it.resume(true) }

                    // for this error code a pending show call is released as well
                    if (error.code == 4) {
                            requestItem.showContinuation?.resume(true) { }
                    }
                    releaseRewardedAd(adBlockId)
                }

                // The ad is stored before the waiters resume, so code resumed by them finds it
                // through the map. Inactive waiters, such as ones already timed out, are skipped;
                // the list is only emptied on release.
                override fun onAdLoaded(ad: RewardedAd) {
                    requestItem.ad = ad
                    requestItem.waiters.forEach { if (it.isActive) it.resume(true) { } }
                    Log.d(logTag, "RewardedAdLoadListener ad loaded")
                }
            })

            // Registered before loadAd, so a later preload or await for the same id finds the
            // entry and joins it instead of starting a second load.
            rewardedAds[adBlockId] = requestItem

            // The location carries only the guide's latitude and longitude; getGuide is called
            // once for each.
            val location = Location("")
            location.latitude = guideRepository.getGuide().latitude
            location.longitude = guideRepository.getGuide().longitude

            rewardedAdLoader.loadAd(
                AdRequestConfiguration.Builder(adBlockId)
                    .setLocation(location)
                    .build()
            )
        }
    }

    /**
     * Interstitial counterpart of preloadRewardedAd, with the same entry rules and the same
     * failure handling.
     */
    override fun preloadInterstitialAd(adBlockId: String, cont: CancellableContinuation<Boolean>?) {
        if (!interstitialAds.containsKey(adBlockId)) {
            Log.d(logTag, "preloadInterstitialAndWait creating ad request and start loading")
            val interstitialAdLoader = InterstitialAdLoader(context)
            val requestItem = AdRequestItem(adBlockId, mutableListOf(), interstitialAdLoader)

            cont?.let { requestItem.waiters.add(it) }

            interstitialAdLoader.setAdLoadListener(object : InterstitialAdLoadListener {
                override fun onAdFailedToLoad(error: AdRequestError) {
                    Log.d(logTag, "InterstitialAdLoadListener ad not loaded. Description: ${error.description}. Code: ${error.code}")
                    // a copy: a waiter resumed here on the main thread may release the entry and its list
                    requestItem.waiters.toList().forEach { it.resume(true) }

                    // for this error code a pending show call is released as well
                    if (error.code == 4) {
                        requestItem.showContinuation?.resume(true) { }
                    }

                    releaseInterstitialAd(adBlockId)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    requestItem.ad = ad
                    requestItem.waiters.forEach { if (it.isActive) it.resume(true) { } }
                    Log.d(logTag, "InterstitialAdLoadListener ad loaded")
                }
            })

            interstitialAds[adBlockId] = requestItem

            val location = Location("")
            location.latitude = guideRepository.getGuide().latitude
            location.longitude = guideRepository.getGuide().longitude

            interstitialAdLoader.loadAd(
                AdRequestConfiguration.Builder(adBlockId)
                    .setLocation(location)
                    .build()
            )
            Log.d(logTag, "preloadInterstitialAndWait ad request requested")
        }
    }

    /**
     * Every resume of its continuations in this file passes true, so a normal return is true. The
     * call mainly waits until the ad has appeared or been skipped.
     */
    override suspend fun showInterstitial(adBlockId: String): Boolean {
        Log.d(logTag, "showInterstitial calling")
        var shownSuccessfully = false

        if (awaitInterstitialLoaded(adBlockId)) {
            Log.d(logTag, "Preloading passed")
            // After the await, a missing entry means the load failed and was released, so there is
            // nothing to show.
            if (!interstitialAds.containsKey(adBlockId)) {
                shownSuccessfully = true
            } else {
                val requestItem = interstitialAds[adBlockId]!!

                shownSuccessfully = suspendCancellableCoroutine { cont ->
                    requestItem.showContinuation = cont
                    Log.d(logTag, "showInterstitial before show")

                    // With the ad still null after a timed-out load, or with no current activity,
                    // the call resumes at once and nothing is shown.
                    if (requestItem.ad != null && appContext.currentActivity().value != null) {
                        val contextValue: Activity = appContext.currentActivity().value!!
                        // A finishing activity is not used to host the ad.
                        if (!contextValue.isFinishing) {
                            // This listener resumes on onAdShown, as soon as the ad appears, not
                            // on dismissal as the rewarded flow does.
                            val eventListener = InterstitialEventListener(requestItem) { id -> interstitialAds.remove(id) }
                            (requestItem.ad as InterstitialAd).setAdEventListener(eventListener)
                            (requestItem.ad as InterstitialAd).show(appContext.currentActivity().value!!)
                        } else {
                            cont.resume(true)
                        }
                    } else {
                        cont.resume(true)
                    }
                    Log.d(logTag, "showInterstitial shown")
                }
            }
        }
        // Runs on every path, so one ad object is shown at most once. After a timeout it also
        // detaches the listener of a load still in flight.
        releaseInterstitialAd(adBlockId)
        return shownSuccessfully
    }

    /**
     * shown is true when the load failed or nothing could be displayed. After a display it is the
     * listener's rewarded flag at dismissal, and on a show failure it is false with hasError true.
     */
    override suspend fun showRewardedAd(adBlockId: String): ShowResult {
        Log.d(logTag, "showRewardedAd calling")
        var shownSuccessfully = false

        if (awaitRewardedLoaded(adBlockId)) {
            Log.d(logTag, "showRewardedAd ad loaded")
            if (!rewardedAds.containsKey(adBlockId)) {
                shownSuccessfully = true
            } else {
                val requestItem = rewardedAds[adBlockId]!!

                shownSuccessfully = suspendCancellableCoroutine { cont ->
                    requestItem.showContinuation = cont
                    Log.d(logTag, "showRewardedAd before show")

                    if (requestItem.ad != null && appContext.currentActivity().value != null) {
                        val contextValue: Activity = appContext.currentActivity().value!!
                        if (!contextValue.isFinishing) {
                            val eventListener = RewardedEventListener(requestItem)
                            (requestItem.ad!! as RewardedAd).setAdEventListener(eventListener)
                            (requestItem.ad!! as RewardedAd).show(appContext.currentActivity().value!!)
                        } else {
                            cont.resume(true)
                        }
                    } else {
                        cont.resume(true)
                    }

                    Log.d(logTag,"showRewardedAd shown")
                }
            }
            Log.d(logTag, "showRewardedAd result: ${shownSuccessfully}")
        }

        // Read before release, because release removes the entry. Only onAdFailedToShow sets
        // isError.
        var hasError = false
        if (rewardedAds.containsKey(adBlockId)){
            val requestItem = rewardedAds[adBlockId]!!
            hasError = requestItem.isError
            if (hasError){
                Log.d(logTag, "showRewardedAd error during show")
            }
        }

        releaseRewardedAd(adBlockId)
        return ShowResult(shownSuccessfully, hasError)
    }

    /**
     * Suspends until the id's ad exists, by starting a load, returning at once, or joining an
     * in-flight load. Example: a load that takes 20 s ends the wait at 15 s with true, and the ad
     * is still null.
     */
    suspend fun awaitInterstitialLoaded(adBlockId: String): Boolean {
        val result = withTimeoutOrNull(15_000) {
            suspendCancellableCoroutine<Boolean> { cont ->
                if (!interstitialAds.containsKey(adBlockId)) {
                    preloadInterstitialAd(adBlockId, cont)
                } else {
                    Log.d(logTag, "preloadInterstitialAndWait ad still loading ad")
                    val requestItem = interstitialAds[adBlockId]!!
                    if (requestItem.ad != null) {
                        // Already loaded, so the wait ends without suspending.
                        cont.resume(true) { throwable -> }
                    } else {
                        // The load is in flight; onAdLoaded or onAdFailedToLoad resumes this
                        // waiter.
                        requestItem.waiters.add(cont)
                    }
                }
            }
        }

        if (result == null) {
            Log.d(logTag, "preloadInterstitialAndWait timeout")
        }
        // a timeout still counts as loaded
        return result ?: true
    }

    /**
     * Same three paths as awaitInterstitialLoaded, but with a 40 s limit.
     */
    suspend fun awaitRewardedLoaded(adBlockId: String): Boolean {
        val result = withTimeoutOrNull(40_000) {
            suspendCancellableCoroutine<Boolean> { cont ->
                if (!rewardedAds.containsKey(adBlockId)) {
                    preloadRewardedAd(adBlockId, cont)
                } else {
                    val requestItem = rewardedAds[adBlockId]!!
                    val isLoaded = requestItem.ad != null
                    Log.d(logTag, "preloadRewardedAdAndWait ad is loaded: $isLoaded")
                    if (isLoaded) {
                        cont.resume(true) { throwable ->  }
                    } else {
                        requestItem.waiters.add(cont)
                    }
                }
            }
        }

        if (result == null) {
            Log.d(logTag, "preloadRewardedAdAndWait timeout")
        }
        // a timeout still counts as loaded
        return result ?: true
    }

    /**
     * Ends a pending interstitial show on either onAdShown or onAdFailedToShow; clicks, dismissals
     * and impressions are ignored.
     */
    private class InterstitialEventListener(
        private val adRequestItem: AdRequestItem,
        private val removeRequest: (String)->Unit,
        ) : InterstitialAdEventListener {
        private val logTag = "AdManager"

        override fun onAdClicked() {
        }

        override fun onAdDismissed() {
        }

        override fun onAdImpression(data: ImpressionData?) {
        }

        /**
         * The empty lambda is the cancellation handler resume requires; nothing needs undoing if
         * the caller was cancelled.
         */
        override fun onAdShown() {
            adRequestItem.showContinuation?.resume(true) { ex: Throwable?-> }
        }

        override fun onAdFailedToShow(error: AdError) {
            Log.d(logTag,"InterstitialAdEventListenerImpl onAdFailedToShow: ${error.description}. Code ${error.description}")
            // nothing could be shown, which counts as shown (see showInterstitial)
            adRequestItem.showContinuation?.resume(true) { ex: Throwable?-> }
        }
    }

    /**
     * Tracks whether the user earned the reward and reports it only when the ad is dismissed, or
     * reports false with isError on a show failure.
     */
    private class RewardedEventListener(
        private val adRequestItem: AdRequestItem,
    ) : RewardedAdEventListener {
        private val logTag = "AdManager"
        /**
         * Starts false, so a dismissal without impression or reward resumes with false.
         */
        private var rewarded = false

        override fun onAdClicked() {
        }

        override fun onAdDismissed() {
            // Resumes with the flag as the last impression or reward event left it.
            adRequestItem.showContinuation?.resume(rewarded) {ex: Throwable?-> }
        }

        /**
         * Any non-null impression data marks the user rewarded, even before onRewarded arrives.
         */
        override fun onAdImpression(data: ImpressionData?) {
            Log.d(logTag,"RewardedAdEventListenerImpl onAdImpression: ${data?.rawData}")
            if (data != null){
                rewarded = true
            }
        }

        override fun onAdShown() {}

        override fun onAdFailedToShow(error: AdError) {
            Log.d(logTag,"RewardedAdEventListenerImpl onAdFailedToLoad: ${error.description}")
            // not rewarded; the error asks the caller for an interstitial in its place
            adRequestItem.isError = true
            adRequestItem.showContinuation?.resume(false) { ex: Throwable?-> }
        }

        override fun onRewarded(reward: Reward) {
            Log.d(logTag,"RewardedAdEventListenerImpl onRewarded: ${reward.amount > 0}")
            // The last event wins. Example: an impression with data sets true, then onRewarded
            // with amount 0 sets false, and the dismissal reports false.
            rewarded = reward.amount > 0
        }
    }
}
