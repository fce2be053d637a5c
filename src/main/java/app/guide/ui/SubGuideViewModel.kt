/*
 * Builds the detail state for one guide, chosen by the navigation argument. The init block finds
 * the guide in the repository, resolves image paths and a description through file storage, and
 * wraps them in a GuideDetailsImpl that is exposed read-only as details. If the guide is not
 * downloaded yet, a coroutine in viewModelScope collects finished download ids. When this guide's
 * id appears, it sets the downloaded flag and stops.
 */
package app.guide.ui

import androidx.compose.foundation.ScrollState
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.download.GuideRepository
import app.background.DownloadContext
import app.guide.AnalyticsService
import app.guide.FileStorage
import app.guide.NavigationController
import app.guide.PreferencesViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@HiltViewModel
class SubGuideViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    guideRepository: GuideRepository,
    fileService: FileStorage,
    private val appContext: PreferencesViewModel,
    private val navigator: NavigationController,
    val downloadBackgroundServiceContext: DownloadContext,
    private val analyticsService: AnalyticsService,
) : ViewModel() {

    /**
     * The scroll state is kept in the ViewModel, so the scroll position outlives the composable
     * that uses it.
     */
    val scrollState = ScrollState(0)

    private val detailsState: GuideDetailsImpl
    val details: GuideDetails

    init {
        // A missing "guideId" argument falls back to 0.
        val guideId: Int = savedStateHandle["guideId"] ?: 0

        val globalGuide = guideRepository.getGuide()
        // first throws NoSuchElementException when no guide has this id, including when guides is
        // null and orEmpty yields an empty list.
        val rawGuide = globalGuide.guides.orEmpty().first { it.id == guideId }
        val images = rawGuide.images.map { fileService.getImagePath(it) }
        // A null or empty short description falls back to the payload that file storage reads for
        // the guide's id.
        val description = rawGuide.shortDescription.takeUnless { it.isNullOrEmpty() } ?: fileService.readPrimaryPayload(rawGuide.id)

        detailsState = GuideDetailsImpl(
            guideId = guideId,
            name = rawGuide.name,
            audioFileId = rawGuide.audioFileId,
            description = description,
            imagePaths = images,
            downloaded = appContext.isGuideDownloaded(guideId)
        )
        // The same object is exposed through the interface type, so the UI can read state but
        // cannot call setDownloaded.
        details = detailsState

        observeDownloadProgress()
        analyticsService.reportEvent("Sub Guide opened")
    }

    private fun observeDownloadProgress() {
        // Already-downloaded guides start no collector.
        if (!appContext.isGuideDownloaded(details.guideId)) {
            viewModelScope.launch {
                downloadBackgroundServiceContext.downloadedIds.collect { progress ->
                    if (details.guideId == progress) {
                        detailsState.setDownloaded(true)
                        // Cancelling the launched coroutine's scope ends the collection after the
                        // first match, so later ids are ignored.
                        this.cancel()
                    }
                }
            }
        }
    }

    fun goBack() {
        navigator.navigateBack()
    }
}
