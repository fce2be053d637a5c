package app.background

import app.model.DownloadStatus
import app.state.DownloadEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The state of the archive download run by BackgroundDownloadService. */
interface DownloadContext {
    val state: StateFlow<DownloadEvent?>
    /** Ids of routes and guides as their downloads are added (the routes tab unlocks their cards). */
    val downloadedIds: Flow<Int>
    val routeIds: Flow<Int> get() = downloadedIds
    fun updateState(event: DownloadEvent?)
    fun updateStatus(status: DownloadStatus)
    fun reportError(error: Exception)
    fun addDownloads(ids: List<String>)
    fun removeDownloads(ids: List<String>)
    /** Marks a guide downloaded (PreferencesViewModel.isGuideDownloaded) and sends its id on downloadedIds. */
    fun addGuide(id: Int)
    fun isBusy(): Boolean
    fun enqueue(event: DownloadEvent)
    fun isCached(url: String): Boolean
}
