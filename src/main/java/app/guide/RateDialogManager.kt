/*
 * Shows a five-star rating dialog on the current activity and posts any written feedback to the
 * partner API inside a caller-supplied coroutine scope. Both entry points build a fresh dialog on
 * each call and stop if no activity is present or it is finishing. One shows the dialog outright.
 * The other leaves the decision to the dialog's showIfNeeded and logs any exception to analytics.
 */
package app.guide

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import partner.api.PartnerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import rating.RatingDialog
import ratingconfig.ScaleType
import app.strings.StringKeys
import res.IconKeys

class RateDialogManager(
    private val appContext: AppContext,
    private val resourcesProvider: LocalizedResources,
    private val apiService: PartnerApi,
    private val analyticsService: AnalyticsService
) {

    fun showDialog(coroutineScope: CoroutineScope) {
        // Unlike showRateDialog, nothing is logged or caught here, so a build failure reaches the
        // caller.
        buildRatingDialog(coroutineScope)?.show()
    }

    fun showRateDialog(coroutineScope: CoroutineScope) {
        val activity = appContext.activity.value ?: return
        if (activity.isFinishing) return
        try {
            analyticsService.info("Showing Rate Dialog")
            buildRatingDialog(coroutineScope)?.showIfNeeded()
        } catch (error: Exception) {
            analyticsService.error("Error while showing rate dialog", error)
        }
    }

    private fun buildRatingDialog(scope: CoroutineScope): RatingDialog? {
        val activity = appContext.activity.value ?: return null
        if (activity.isFinishing) return null
        val icon = ContextCompat.getDrawable(activity, IconKeys.rateDialogIcon)

        // The cast throws if the current activity is not a ComponentActivity, and only
        // showRateDialog catches that.
        return RatingDialog(activity as ComponentActivity)
            .setTitle(StringKeys.rateDialogTitle)
            .setDescription(StringKeys.rateDialogDescription)
            .setSubtitle(StringKeys.rateDialogSubtitle)
            .setRateButton(StringKeys.rateButtonText)
            .setLaterButton(StringKeys.laterButtonText)
            .setNoButton(StringKeys.noButtonText)
            .setPrimaryColor(StringKeys.dialogColor)
            .setSecondaryColor(StringKeys.dialogColor)
            .setFeedbackTitle(StringKeys.feedbackTitle)
            .setCancelable(true)
            .setStarCount(5)
            .setMinimumRating(0)
            .setTimeoutDays(15)
            .setRetryCount(3)
            .setShowFeedback(true)
            .setIconScale(ScaleType.FOUR)
            .setIcon(icon)
            .setFeedbackListener { text ->
                scope.launch {
                    // The post runs in the scope given to the show call, so it follows that
                    // scope's lifetime and cancellation.
                    apiService.postFeedback(text)
                }
            }
    }
}
