/*
 * Keeps the current download event in a StateFlow, and the downloaded route ids as a
 * comma-separated string in preferences. Every add or remove reads, rewrites and saves the whole
 * string, and it blocks the calling thread while saving.
 */
package app.background

import app.download.GuideRepository
import app.download.PrefsRepository
import app.model.DownloadStatus
import app.state.DownloadEvent
import app.utils.ResourceHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking

/**
 * Holds the running download and the ids of downloaded archives; the ids are kept in
 * PrefsRepository.downloadedRouteIds, which PreferencesViewModel.isRouteDownloaded reads.
 */
class BackgroundDispatcher(
    private val preferenceRepository: PrefsRepository,
    private val guideRepository: GuideRepository
) : DownloadContext {
    /**
     * null means no download has been set, or updateState(null) cleared it.
     */
    private val mutableState = MutableStateFlow<DownloadEvent?>(null)
    override val state: StateFlow<DownloadEvent?> = mutableState
    /**
     * There is no replay, so collectors see only ids emitted after they subscribe. tryEmit never
     * suspends, and it returns false once 64 undelivered ids are buffered.
     */
    private val added = MutableSharedFlow<Int>(extraBufferCapacity = 64)
    override val downloadedIds = added

    /**
     * Blank pieces are dropped: "3,,7" gives ["3","7"] and an empty string gives [].
     */
    private fun downloads() = preferenceRepository.downloadedRouteIds.split(',').filter { it.isNotBlank() }

    /**
     * distinct removes repeats, so ["3","7","3"] is saved as "3,7".
     */
    private fun saveDownloads(ids: List<String>) = runBlocking {
        preferenceRepository.setDownloadedRouteIds(ids.distinct().joinToString(","))
    }

    override fun updateState(event: DownloadEvent?) {
        mutableState.value = event
    }

    /**
     * copy keeps the other fields. While the state is null this does nothing.
     */
    override fun updateStatus(status: DownloadStatus) {
        mutableState.value = mutableState.value?.copy(status = status)
    }

    override fun reportError(error: Exception) {
        mutableState.value = mutableState.value?.copy(status = DownloadStatus.Error, error = error)
    }

    /**
     * Ids are saved first, then only those that parse as Int are emitted. "12" is emitted, while
     * "abc" is stored but not sent.
     */
    override fun addDownloads(ids: List<String>) {
        saveDownloads(downloads() + ids)
        ids.forEach { id -> id.toIntOrNull()?.let { added.tryEmit(it) } }
    }

    /**
     * Subtracting a set removes every copy of each id.
     */
    override fun removeDownloads(ids: List<String>) = saveDownloads(downloads() - ids.toSet())

    // The downloaded guides are kept in PrefsRepository.downloadedGuideIds, as GuideSync migrates them.
    override fun addGuide(id: Int) {
        // Does the same read, append and deduplicate on the guide ids: "4," plus 9 saves "4,9".
        runBlocking { preferenceRepository.setDownloadedGuideIds((preferenceRepository.downloadedGuideIds.split(',') + "$id").filter { it.isNotBlank() }.distinct().joinToString(",")) }
        added.tryEmit(id)
    }

    // A download is running until it reports Finish or Error
    override fun isBusy(): Boolean =
        mutableState.value.let { it != null && it.status != DownloadStatus.Finish && it.status != DownloadStatus.Error }

    /**
     * Replaces the current event, exactly as updateState does with a non-null event.
     */
    override fun enqueue(event: DownloadEvent) {
        mutableState.value = event
    }

    /**
     * The parsed id is compared as a string, so id 7 matches a stored "7".
     */
    override fun isCached(url: String): Boolean = ResourceHelper.parseIdFromUrl(url).toString() in downloads()
}
