/*
 * Declares the index-based playback and download commands for the background services. Playback
 * calls return a Flow of AudioPlayResult, and download returns a channel of progress.
 */
package app.background

import app.guide.AudioPlayResult
import app.player.DownloadProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow

/**
 * Playback and download commands for the background services; implemented by PlaybackController.
 */
interface BackgroundManager {
    /**
     * Most members suspend. getArchiveName, pause and getPlaybackFlow do not, so they can be
     * called outside a coroutine.
     */
    suspend fun forcePlay(index: Int, position: Float?)
    suspend fun play(index: Int): Flow<AudioPlayResult>
    suspend fun seek(index: Int, position: Float): Flow<AudioPlayResult>
    suspend fun release()
    suspend fun isCached(index: Int): Boolean
    fun getArchiveName(index: Int): String
    /**
     * stopAll defaults to false.
     */
    suspend fun stopPlayback(stopAll: Boolean = false)
    suspend fun leave()
    suspend fun skip()
    suspend fun init(index: Int)
    suspend fun stopIfPlaying()
    /**
     * The caller supplies the CoroutineScope. downloadMap is nullable, unlike the other arguments.
     */
    suspend fun download(
        index: Int,
        language: String,
        downloadMap: Boolean?,
        name: String,
        voiceId: Int,
        scope: CoroutineScope
    ): ReceiveChannel<DownloadProgress>
    fun pause()
    suspend fun isGuideAvailable(index: Int): Boolean
    suspend fun playNow(index: Int): Flow<AudioPlayResult>
    fun getPlaybackFlow(): Flow<AudioPlayResult>
    suspend fun getBaseUrl(index: Int): String
}
