/*
 * Downloads a guide model archive over HTTP, saves it in the app's files directory, unpacks it
 * into a "4006.<contentId>" directory with archiveService, and then deletes the downloaded file.
 * runScheduledDownload takes the simple path: it fetches through fetchGuideModelWithRetry into a
 * file named "toDelete", then extracts it and reloads the guide. downloadModel takes the resumable
 * path: downloadFileWithRetry resumes or restarts using the total size saved in PrefsRepository,
 * and the caller's progress callback is mapped onto a single 0 to 1 scale covering both download
 * and install. Both fetch paths retry any exception after a 1 second delay and rethrow on the call
 * whose attempts count is above 40, so there are at most 42 tries.
 */
package app.guide

import android.content.Context
import android.util.Log
import partner.api.GuideApiService
import app.download.GuideRepository
import app.download.PrefsRepository
import app.download.RemoteDataManager as ArchiveService
import app.model.DownloadStatus
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.isEmpty
import io.ktor.utils.io.core.readBytes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class RemoteDataManager (
    private val guideApiService: GuideApiService,
    private val guideRepository: GuideRepository,
    private val preferenceRepository: PrefsRepository,
    private val archiveService: ArchiveService,
    private val fileService: FileStorage,
    private val context: Context,
    private val appContext: AppContext,
    private val analyticsService: AnalyticsService,
    private val connectivityService: NetworkChecker
) {

    /**
     * The point on the overall 0 to 1 scale where downloading ends and installing begins.
     * downloadModel derives both shares from it.
     */
    private val progressScale = 0.7f

    /**
     * modelId is passed on as the request argument for the fetch. The fetched data always lands in
     * the file named "toDelete", which is removed after extraction.
     */
    private suspend fun extractModelArchive(scope: CoroutineScope, modelId: String) {
        analyticsService.logEvent("BackgroundDownloadService downloading")
        fetchGuideModelWithRetry("toDelete", modelId,0)
        analyticsService.logEvent("BackgroundDownloadService downloaded")

        val guidePath = context.filesDir
        val version = appContext.getContentId()
        val guideDirectory = "$guidePath/4006.$version"
        File(guideDirectory).mkdir()

        val fileToUnarchive = "toDelete"
        val file = File("${context.filesDir}/$fileToUnarchive")
        // A 404 or 500 response writes no file, so in that case extraction and reload are skipped.
        if (!file.exists()) return
        analyticsService.logEvent("BackgroundDownloadService extracting")
        Log.d("RemoteDataManager", "Before rearchive")
        // The progress callback is empty, so this path reports no progress.
        archiveService.loadArchive(file, null, guideDirectory, scope, false ,"m2") {}
        Log.d("RemoteDataManager", "After rearchive")
        // The reload runs after extraction so that the repository reads the newly unpacked
        // content.
        guideRepository.reloadGuide()
        Log.d("RemoteDataManager", "Verify is done")
        fileService.deleteFile(fileToUnarchive, true)
        Log.d("RemoteDataManager", "Temp deleted")
        analyticsService.logEvent("BackgroundDownloadService download completed")
    }

    /**
     * Retries recurse with attempts + 1. A failure in the middle of the stream restarts the whole
     * download, because each attempt deletes the file first.
     */
    private suspend fun fetchGuideModelWithRetry(filename: String, guideUrl: String, attempts: Int) {
        try {
            Log.d("RemoteDataManager", "Before getGuideModel $guideUrl")
            guideApiService.getGuideModel(guideUrl) { response ->
                Log.d("RemoteDataManager", "Response $response")
                // Only these two statuses stop early. Any other status still has its body written
                // to the file.
                if (response.status == HttpStatusCode.NotFound || response.status == HttpStatusCode.InternalServerError) { return@getGuideModel }
                Log.d("RemoteDataManager", "Previous file delete")
                // The output is opened in append mode, so without this delete a retry would append
                // onto an earlier partial copy.
                getFileService().deleteFile(filename, true)
                Log.d("RemoteDataManager", "Previous file deleted")

                Log.d("RemoteDataManager", "Before getting body")
                val bodyChannel = response.body<ByteReadChannel>()
                Log.d("RemoteDataManager", "After getting body")
                context.openFileOutput(filename, Context.MODE_APPEND).use { output ->
                    var totalRead = 0
                    Log.d("RemoteDataManager", "Open file output")
                    while (!bodyChannel.isClosedForRead) {
                        Log.d("RemoteDataManager", "Reading ")

                        // Each packet holds up to 8192 bytes. The inner loop drains the packet,
                        // and the outer loop ends once the channel is closed.
                        val packet = bodyChannel.readRemaining(8192L)
                        while (!packet.isEmpty) {
                            Log.d("RemoteDataManager", "Reading packet")
                            val bytes = packet.readBytes()
                            output.write(bytes, 0, bytes.size)
                            output.flush()
                            totalRead += bytes.size
                            Log.d("RemoteDataManager", "Packet read $totalRead")
                        }
                    }
                }
            }
            Log.d("RemoteDataManager", "After getGuideModel")
        } catch (e: Exception) {
            Log.d("RemoteDataManager", "Exception: $e")
            if (attempts > 40) throw e
            delay(1000)
            return fetchGuideModelWithRetry(filename, guideUrl,  attempts + 1)
        }
    }

    /**
     * existingFileSize is sent as the resume offset. If it is positive and equals the saved total,
     * the file counts as complete and no request is made.
     */
    private suspend fun downloadFileWithRetry(filename: String, guideUrl: String, attempts: Int, onProgress: (Float) -> Unit) {
        try {
            val existingFileSize = fileService.getFileSizeFromUrl(guideUrl)
            if (existingFileSize > 0) {
                val totalSize = getSavedTotalSize()
                if (totalSize == existingFileSize) return
            }

            guideApiService.downloadFile(guideUrl, existingFileSize) { response ->
                var totalSize = response.headers["content-range"]?.split('/')?.last()?.toLong()
                totalSize = totalSize ?: response.contentLength()!!
                val bodyChannel = response.body<ByteReadChannel>()
                // A different total means the server file changed, so the partial file cannot be
                // resumed and is dropped, and a resumed request starts over from the beginning.
                if (totalSize != getSavedTotalSize()) {
                    getFileService().deleteFile(filename, true)
                    // The nested call reuses the same attempts count. After the delete, a fresh
                    // request no longer skips the early return.
                    if (existingFileSize > 0) return@downloadFile downloadFileWithRetry(filename, guideUrl, attempts, onProgress)
                }

                // The size is stored in a launched coroutine, so this method does not wait for the
                // write to finish.
                saveTotalSize(totalSize)
                context.openFileOutput(filename, Context.MODE_APPEND).use { output ->
                    var totalRead = 0
                    while (!bodyChannel.isClosedForRead) {
                        val packet = bodyChannel.readRemaining(8192L)
                        while (!packet.isEmpty) {
                            val bytes = packet.readBytes()
                            output.write(bytes, 0, bytes.size)
                            output.flush()
                            totalRead += bytes.size
                            // For example, 400 bytes already on disk plus 100 bytes read, out of a
                            // total of 1000, reports 0.5.
                            onProgress(
                                    (existingFileSize.toFloat() + totalRead) / totalSize
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (attempts > 40) throw e
            delay(1000)
            return downloadFileWithRetry(filename, guideUrl,  attempts + 1, onProgress)
        }

    }
    private fun saveTotalSize(totalSize: Long) {
        GlobalScope.launch {
            getPreferenceRepository().setCacheBytes(totalSize)
        }
    }

    /**
     * The stored check time is replaced before extraction starts, so it advances even if
     * extraction fails. Exceptions are logged and reported, never rethrown.
     */
    suspend fun runScheduledDownload(scope: CoroutineScope) {
        if (!connectivityService.hasInternetConnection()) return
        val epochValue = preferenceRepository.modelCheckTime
        val triggerGuideModalTime = LocalDateTime.ofEpochSecond(epochValue, 0, ZoneOffset.UTC)
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        // Epoch seconds are read as UTC, so a stored 0 becomes "1970-01-01 00:00". This string is
        // what gets passed as the model id.
        val triggerGuideModalTimeAsString = formatter.format(triggerGuideModalTime)
        val secondsCacheNext = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC)
        preferenceRepository.setModelCheckTime( secondsCacheNext)

        try {
            extractModelArchive(scope, triggerGuideModalTimeAsString)
        } catch (e: Exception) {
            Log.d("RemoteDataManager", e.toString())
            analyticsService.logError("Download separate model error", e)
        }
    }

    suspend fun downloadModel(
        guideUrl: String,
        onProgress: (progress: Float, status: DownloadStatus) -> Unit,
        scope: CoroutineScope,
        deleteOld: Boolean,
        withPreProgress: Boolean,
        fileObjective: String?,
        useVers: Boolean
    ) {

        // Download progress spans downloadStart to 0.7: from 0 without pre-progress, from 0.4 with it.
        // Install then adds up to 0.29 (1 - 0.7 - 0.01), and the final call sets 1.
        val downloadStart = if (withPreProgress) 0.4f else 0f
        val installShare = 1 - progressScale - 0.01
        val downloadShare = progressScale - downloadStart
        val installStart = downloadStart + downloadShare
        analyticsService.logEvent("BackgroundDownloadService downloading")
        // Takes the last path segment, so ".../guides/model.zip" becomes "model.zip". The same
        // name is used for the partial file, the archive to unpack and the final delete.
        val filename = guideUrl.split("/").last()


        // With pre-progress, downloadStart is 0.4 and downloadShare is 0.3, so halfway through the
        // download reports 0.55.
        downloadFileWithRetry(filename, guideUrl, 0) { downloadProgress ->
            onProgress(downloadStart + downloadShare * downloadProgress, DownloadStatus.Data)
        }

        analyticsService.logEvent("BackgroundDownloadService downloaded")

        val guidePath = context.filesDir
        val guideDirectory = "$guidePath/4006.${appContext.getContentId()}"
        File(guideDirectory).mkdir()
        // This is the same location that openFileOutput wrote to, since both resolve against
        // filesDir.
        val file = File("$guidePath/$filename")

        analyticsService.logEvent("BackgroundDownloadService extracting")

        // With installStart at 0.7 and installShare at 0.29, a verify progress of 0.5 reports
        // 0.845.
        archiveService.loadArchive(file, fileObjective, guideDirectory, scope, useVers) { verifyProgress ->
                val post = verifyProgress * installShare.toFloat()

                onProgress(installStart + post, DownloadStatus.Install)
        }
        analyticsService.logEvent("BackgroundDownloadService extracted")
        onProgress(1f, DownloadStatus.Install)
        guideRepository.getGuide()
        analyticsService.logEvent("BackgroundDownloadService download completed")

        // The check time is recorded only after a successful install, and it shares the preference
        // that runScheduledDownload reads.
        val secondsCacheNext = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC)
        preferenceRepository.setModelCheckTime( secondsCacheNext)

        fileService.deleteFile(filename, true)
    }

    fun getFileService(): FileStorage {
        return fileService
    }

    /**
     * Holds the server total from the last download response. downloadFileWithRetry compares it
     * with the new total to decide whether to resume, restart or skip.
     */
    private fun getSavedTotalSize(): Long {
        return preferenceRepository.cacheBytes
    }

    fun getPreferenceRepository(): PrefsRepository {
        return preferenceRepository
    }

}
