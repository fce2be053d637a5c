/*
 * Builds the onboarding pages and tracks whether a background download is running. The pages are
 * built once, when the view model is constructed, from localized strings; the first title gets a
 * brand name adapted to the content language. The loading flag starts from the download context's
 * busy check. A coroutine then follows the context's state flow, and screens read the flag through
 * the read-only loadState.
 */
package app.download2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.download.PrefsRepository
import app.background.DownloadContext
import app.guide.LocalizedResources
import app.guide.PopupController
import app.guide.PreferencesViewModel
import com.quavimex.cleverguide.R
import kotlinx.coroutines.launch

/** ViewModel providing onboarding items with localized title and download state for [OnboardingScreen]. */
class DownloadViewModel(
    private val resourcesProvider: LocalizedResources,
    private val appContext: PreferencesViewModel,
    private val downloadBackgroundServiceContext: DownloadContext,
    private val preferenceRepository: PrefsRepository,
    private val popupService: PopupController
) : ViewModel() {

    /**
     * Built once during construction, so a change of language afterwards does not rebuild the
     * titles.
     */
    val items: List<OnboardingItem> = buildItems()

    /**
     * Both flags start from the same isBusy() result; after this only the loading flag is updated.
     */
    private val downloadState = DownloadState(
        initialIsLoading = downloadBackgroundServiceContext.isBusy(),
        initialIsEnabled = downloadBackgroundServiceContext.isBusy()
    )

    /**
     * Callers see only the LoadingState interface, so setLoading stays private to this view model.
     */
    val loadState: LoadingState = downloadState

    init {
        // The collection runs in viewModelScope and stops when the view model is cleared; any
        // non-null state counts as loading and null counts as idle.
        viewModelScope.launch {
            downloadBackgroundServiceContext.state.collect { state ->
                downloadState.setLoading(state != null)
            }
        }
    }

    /**
     * Five pages; only the first title is a format string, and buildTitle supplies its argument.
     */
    private fun buildItems() = listOf(
        OnboardingItem(
            imageResId = R.drawable.download_1,
            title = String.format(
                resourcesProvider.getString(R.string.download_title_1),
                buildTitle()
            ),
            description = resourcesProvider.getString(R.string.download_description_1)
        ),
        OnboardingItem(
            imageResId = R.drawable.download_2,
            title = resourcesProvider.getString(R.string.download_title_2),
            description = resourcesProvider.getString(R.string.download_description_2)
        ),
        OnboardingItem(
            imageResId = R.drawable.download_3,
            title = resourcesProvider.getString(R.string.download_title_3),
            description = resourcesProvider.getString(R.string.download_description_3)
        ),
        OnboardingItem(
            imageResId = R.drawable.download_4,
            title = resourcesProvider.getString(R.string.download_title_4),
            description = resourcesProvider.getString(R.string.download_description_4)
        ),
        OnboardingItem(
            imageResId = R.drawable.download_5,
            title = resourcesProvider.getString(R.string.download_title_5),
            description = resourcesProvider.getString(R.string.download_description_5)
        )
    )

    /**
     * For "ru", the result is the guide word, a space, then the adjusted brand name; for every
     * other language it is the brand name alone.
     */
    private fun buildTitle(): String {
        val guideWord = resourcesProvider.getString(R.string.guide)
        var brandName = resourcesProvider.getString(R.string.brand_name)

        // The match is exact, so a tag such as "ru-RU" takes the non-Russian path.
        if (appContext.contentLanguage == "ru") {
            // Russian form: a trailing "\u0430" becomes "\u0443"
            brandName = if (brandName.endsWith("\u0430")) brandName.substring(0, brandName.length - 1) + "\u0443" else brandName
            return "$guideWord $brandName"
        }
        return brandName
    }
}
