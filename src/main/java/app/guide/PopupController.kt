/*
 * Turns dialog requests into PopupData objects that carry a continuation, emits them on
 * requestFlow, and suspends the caller until whoever collects that flow resumes the continuation
 * with a PopupResult. Each public show method fills in localized strings from resourcesProvider
 * and reduces the result to a Boolean, an Int or nothing. Dismiss signals travel separately on
 * actionFlow. Most paths go through showPopup, which first waits for a collector of requestFlow.
 * showAlert emits directly, and showPopupWithItems returns early when appContext has no activity
 * or is not resumed.
 */
package app.guide

import app.model2.PopupResult
import app.strings.StringKeys
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine

class PopupController(
    val resourcesProvider: LocalizedResources,
    private val appContext: AppContext,
    val analyticsService: AnalyticsService
) {
    /**
     * With no replay, a request emitted while nothing collects would be dropped, so showPopup waits
     * for a collector first. The one extra slot lets tryEmit succeed while a collector is
     * still busy.
     */
    private val requests = MutableSharedFlow<PopupData>(extraBufferCapacity = 1)
    /**
     * Each PopupData delivered here holds a continuation that must be resumed, or the requesting
     * caller stays suspended.
     */
    val requestFlow = requests.asSharedFlow()

    /**
     * Dismiss signals carry no continuation, so they travel on their own flow, with the same
     * single buffered slot as requests.
     */
    private val actions = MutableSharedFlow<PopupAction>(extraBufferCapacity = 1)
    val actionFlow = actions.asSharedFlow()

    /**
     * Does not suspend and does not touch any pending continuation; with no collector of
     * actionFlow the signal is dropped.
     */
    fun dismiss() {
        actions.tryEmit(PopupAction.Dismiss)
    }

    // Suspends until the shown popup resumes the continuation with its result.
    private suspend fun showPopup(
        content: String,
        title: String = "",
        agreeLabel: String = "",
        disagreeLabel: String = "",
        widthEqual: Boolean = true,
        items: List<String> = emptyList()
    ): PopupResult {
        // None collects during pause or recreation; the request waits for the popup host to come back
        requests.subscriptionCount.first { it > 0 }
        // The request is emitted inside this block so the continuation exists before any collector
        // sees it, and cancelling the caller cancels this continuation.
        return suspendCancellableCoroutine { cont ->
        analyticsService.log("Showing popup", mapOf("content" to content.take(6), "title" to title.take(6)))
        // A blank agree label is replaced by the default localized label, while a blank disagree
        // label stays blank; showInfoPopup, for example, passes only content and still gets the
        // default agree button.
        requests.tryEmit(
            PopupData(
                title = title,
                content = content,
                agreeLabel = agreeLabel.ifBlank { resourcesProvider.getString(StringKeys.defaultAgreeLabel) },
                disagreeLabel = disagreeLabel,
                widthEqual = widthEqual,
                items = items,
                continuation = cont
            )
        )
    }
    }

    suspend fun showWelcomePopup(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.welcomeContent),
        agreeLabel = resourcesProvider.getString(StringKeys.welcomeAgree),
        disagreeLabel = resourcesProvider.getString(StringKeys.welcomeDisagree)
    ).BooleanResult

    /**
     * Goes through showPopupWithItems, so it returns -1 without showing anything when there is no
     * activity or it is not resumed.
     */
    suspend fun showPermissionPopup(): Int = showPopupWithItems(
        content = resourcesProvider.getString(StringKeys.permissionContent),
        items = listOf(
            resourcesProvider.getString(StringKeys.permissionFirstItem),
            resourcesProvider.getString(StringKeys.permissionSecondItem),
        )
    )

    /**
     * Shares its title and both button labels with showLogoutPopup, differing only in content, and
     * sets widthEqual to false.
     */
    suspend fun showDeleteConfirm(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.confirmContent),
        title = resourcesProvider.getString(StringKeys.confirmTitle),
        agreeLabel = resourcesProvider.getString(StringKeys.confirmAgree),
        disagreeLabel = resourcesProvider.getString(StringKeys.confirmDisagree),
        widthEqual = false
    ).BooleanResult

    suspend fun showLogoutPopup(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.logoutContent),
        title = resourcesProvider.getString(StringKeys.confirmTitle),
        agreeLabel = resourcesProvider.getString(StringKeys.confirmAgree),
        disagreeLabel = resourcesProvider.getString(StringKeys.confirmDisagree),
        widthEqual = false
    ).BooleanResult

    /**
     * Waits until the popup is resolved but discards its result.
     */
    suspend fun showSimplePopup() {
        showPopup(
            content = resourcesProvider.getString(StringKeys.simpleContent),
            title = resourcesProvider.getString(StringKeys.simpleTitle)
        )
    }

    suspend fun showPopupWithItems(content: String, items: List<String>) : Int {
        // Both flow values are read once here; -1 is returned without emitting a request or
        // waiting for a collector.
        if(appContext.activityFlow.value==null || !appContext.resumedFlow.value) return -1
        // toList copies items, so later changes to the caller's list do not reach the emitted
        // PopupData.
        return showPopup(content = content,items= items.toList()).IntResult
    }

    /**
     * Only content is given, so there is no title or disagree label and the agree label falls back
     * to the default.
     */
    suspend fun showLoadingPopup(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.loadingContent)
    ).BooleanResult

    suspend fun showConfirmPopup() {
        showPopup(
            content = resourcesProvider.getString(StringKeys.confirmPopupContent),
            title = resourcesProvider.getString(StringKeys.confirmPopupTitle),
            agreeLabel = resourcesProvider.getString(StringKeys.defaultAgreeLabel)
        )
    }

    suspend fun showInfoPopup() {
        showPopup(content = resourcesProvider.getString(StringKeys.infoContent))
    }

    suspend fun showNotice(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.noticeContent),
        agreeLabel = resourcesProvider.getString(StringKeys.defaultAgreeLabel)
    ).BooleanResult

    suspend fun showErrorPopup() {
        showPopup(content = resourcesProvider.getString(StringKeys.errorContent))
    }

    suspend fun showUpdatePopup(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.updateContent),
        title = resourcesProvider.getString(StringKeys.updateTitle),
        agreeLabel = resourcesProvider.getString(StringKeys.updateAgree),
        disagreeLabel = resourcesProvider.getString(StringKeys.updateDisagree),
        widthEqual = false
    ).BooleanResult

    /**
     * Unlike showPopup, this emits at once without waiting for a collector or logging, and its
     * empty agree label is not replaced by the default; the request is marked as progress and
     * closable by back press.
     */
    suspend fun showAlert(message: String? = null): PopupResult {
        // A null message falls back to the localized alert text, while an empty string is kept as
        // is.
        val finalMessage = message ?: resourcesProvider.getString(StringKeys.alertMessage)
        return suspendCancellableCoroutine { cont ->
            requests.tryEmit(
                PopupData(
                    content = finalMessage,
                    agreeLabel = "",
                    isProgress = true,
                    closeOnBackPressed = true,
                    continuation = cont
                )
            )
        }
    }

    /**
     * The agree label reuses the confirm dialogs' key; the disagree label has its own.
     */
    suspend fun showRatingPopup(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.ratingContent),
        agreeLabel = resourcesProvider.getString(StringKeys.confirmAgree),
        disagreeLabel = resourcesProvider.getString(StringKeys.ratingDisagree)
    ).BooleanResult

    suspend fun showOfflinePopup() {
        showPopup(content = resourcesProvider.getString(StringKeys.offlineContent))
    }

    suspend fun showSubscriptionPopup(): Boolean = showPopup(
        content = resourcesProvider.getString(StringKeys.subscriptionContent),
        title = resourcesProvider.getString(StringKeys.subscriptionTitle),
        agreeLabel = resourcesProvider.getString(StringKeys.subscriptionAgree),
        disagreeLabel = resourcesProvider.getString(StringKeys.subscriptionDisagree),
        widthEqual = false
    ).BooleanResult

    suspend fun showTermsPopup() {
        showPopup(
            content = resourcesProvider.getString(StringKeys.termsContent),
            title = resourcesProvider.getString(StringKeys.termsTitle)
        )
    }
}
