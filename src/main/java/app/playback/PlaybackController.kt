/*
 * Drives a background audio player and archive downloads from one shared player context. Playback
 * methods show an interstitial, check that the guide's audio file exists, write a new state into
 * the context and then send an action intent to BackgroundService. Results come back through
 * playbackFlow, which relays each result carried by audio states in the context's state flow.
 * Downloads are queued in the download context, started with an intent to
 * BackgroundDownloadService, and watched by filtering the download state flow by URL into a
 * channel. Archive URLs join a host picked by connectivity with a name built from index, language
 * and voice.
 */
package app.playback

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.background.DownloadContext

import app.download.GuideRepository
import app.download.PrefsRepository

import app.guide.AdManager
import app.guide.AudioPlayResult
import app.guide.LocalizedResources
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.PreferencesViewModel
import app.guide.VoiceCatalog
import app.guide.FileStorage
import com.quavimex.cleverguide.R

import app.player.PlaybackState
import app.model.DownloadStatus
import app.player.DownloadProgress

import app.state.DownloadEvent
import app.states.AudioBackgroundServiceState
import app.states.TourBackgroundServiceState

import com.quavimex.cleverguide.android.services.BackgroundDownloadService
import com.quavimex.cleverguide.android.services.BackgroundService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectIndexed
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.transformWhile

/**
 * Implements BackgroundManager only through the injected contexts and services; the sole state it
 * keeps of its own is the playbackFlow value.
 */
class PlaybackController(
    private val playerContext: BackgroundServiceContext,
    private val androidContext: Context,
    private val adManager: AdManager,
    private val resourcesProvider: LocalizedResources,
    private val downloadContext: DownloadContext,
    private val preferenceRepository: PrefsRepository,
    private val voiceService: VoiceCatalog,
    private val guideRepository: GuideRepository,
    private val appContext: PreferencesViewModel,
    private val fileService: FileStorage,
    private val popupService: PopupController,
    private val connectivityService: NetworkChecker
) : BackgroundManager {

    // Flow of playback results emitted by the underlying player
    private val playbackFlow = callbackFlow<AudioPlayResult> {
        // The index from collectIndexed is ignored; only AudioBackgroundServiceState values with a
        // non-null result are forwarded, and trySend does not suspend, so a result is dropped if
        // the buffer is full.
        playerContext.state.collectIndexed { _, state ->
            if (state is AudioBackgroundServiceState) {
                state.result?.let { trySend(it) }
            }
        }
        // awaitClose is reached only after collection of the player state ends.
        awaitClose { Log.e("CLOSE", "callbackFlow was closed") }
    }

    // Starts downloading an archive unless a download is already running, and returns a channel with its progress
    private fun startDownload(url: String, name: String, downloadMap: Boolean?, scope: CoroutineScope): ReceiveChannel<DownloadProgress> {
        // When the download context is busy nothing is queued or sent, yet an observer for this
        // URL is still returned; it emits only if events for that URL show up later.
        if (!downloadContext.isBusy()) {
            val extras = mutableMapOf<String, String>()
            extras["url"] = url
            extras["name"] = name
            // A null downloadMap adds no extra to the intent, while the queued event uses false.
            downloadMap?.let { extras["downloadMap"] = it.toString() }
            downloadContext.enqueue(DownloadEvent(url, downloadMap = downloadMap ?: false))
            sendServiceIntent("com.quavimex.cleverguide.test.action.Download", BackgroundDownloadService::class.java, extras)
        }
        return observeDownload(url, scope)
    }

    // Observes download state for given URL and converts it into DownloadProgress events
    private fun observeDownload(url: String, scope: CoroutineScope): ReceiveChannel<DownloadProgress> = scope.produce {
        // transformWhile lets events for other URLs pass and stops right after emitting this URL's
        // Finish or Error. Example: (other, Progress), (url, Progress 40), (url, Finish) sends
        // Progress(40) and then Finished, after which the produce block ends.
        downloadContext.state
            .filter { it != null }
            // ends after the download's Finish or Error, which closes the channel
            .transformWhile { emit(it); it?.url != url || (it.status != DownloadStatus.Finish && it.status != DownloadStatus.Error) }
            .collect(FlowCollector<DownloadEvent?> { event ->
                if (event?.url == url) {
                    when (event.status) {
                        DownloadStatus.Finish -> send(DownloadProgress.Finished)
                        // An Error event must carry a non-null error, since the !! throws inside
                        // the producer otherwise.
                        DownloadStatus.Error -> send(DownloadProgress.Error(event.error!!))
                        else -> send(DownloadProgress.Progress(event.progress))
                    }
                }
            })
        // This handler is registered only after collection has ended, just before produce closes
        // the channel.
        channel.invokeOnClose { println("Closed") }
    }

    /**
     * If the audio file is missing, no state is written and no intent is sent, but playbackFlow is
     * still returned. With no active audio a fresh audio state is created; otherwise the tour
     * state is copied, and forced sets triggeredAudioFileId to this index instead of keeping the
     * old one.
     */
    private suspend fun startPlayback(index: Int, position: Float?, forced: Boolean): Flow<AudioPlayResult> {
        adManager.showInterstitialIfReady()
        if (isGuideAvailable(index)) {
            if (!playerContext.hasActiveAudio()) {
                playerContext.updateState(AudioBackgroundServiceState(index, position = position))
            } else {
                playerContext.updateState(
                    playerContext.tourState()?.copy(
                        audioFileId = index,
                        position = position,
                        triggeredAudioFileId = if (forced) index else playerContext.tourState()?.triggeredAudioFileId
                    )
                )
            }
            sendServiceIntent("com.quavimex.cleverguide.moscow.action.PLAY")
        }
        return playbackFlow
    }

    /**
     * Unlike startPlayback, this always copies the tour state, presets result to Play(index) and
     * keeps triggeredAudioFileId unchanged.
     */
    override suspend fun forcePlay(index: Int, position: Float?) {
        adManager.showInterstitialIfReady()
        if (isGuideAvailable(index)) {
            playerContext.updateState(
                playerContext.tourState()?.copy(
                    audioFileId = index,
                    position = position,
                    result = AudioPlayResult.Play(index),
                    triggeredAudioFileId = playerContext.tourState()?.triggeredAudioFileId
                )
            )
            sendServiceIntent("com.quavimex.cleverguide.moscow.action.FORCE_PLAY")
        }
    }

    /**
     * Not forced, so any earlier triggeredAudioFileId is kept.
     */
    override suspend fun play(index: Int): Flow<AudioPlayResult> = startPlayback(index, null, false)

    /**
     * Any state other than PLAYING starts playback at the position; while playing only the
     * position is updated and the index argument is not used.
     */
    override suspend fun seek(index: Int, position: Float): Flow<AudioPlayResult> {
        val state = playerContext.state.value
        return if (state == null || state.state != PlaybackState.PLAYING) {
            startPlayback(index, position, false)
        } else {
            playerContext.updateState(state.copy(position = position))
            sendServiceIntent("com.quavimex.cleverguide.moscow.action.SEEK")
            playbackFlow
        }
    }

    /**
     * Stop must come first, because stopPlayback sends nothing once the state is null.
     */
    override suspend fun release() {
        stopPlayback(true)
        playerContext.updateState(null)
    }

    /**
     * The URL comes from getBaseUrl, so the value passed to isCached depends on connectivity at
     * call time.
     */
    override suspend fun isCached(index: Int): Boolean {
        val url = getBaseUrl(index)
        return downloadContext.isCached(url)
    }

    /**
     * Example: route 12, language "en", non-default saved voice 3 gives "12.en.3.r.v2.zip"; with
     * voice 0 it gives "12.en.r.v2.zip". Index 4006 skips the route lookup.
     */
    override fun getArchiveName(index: Int): String {
        val extension = if (index == 4006) {
            "%s.v2.zip"
        } else {
            val routes = guideRepository.getGuide().routes
            if (routes.map { it.id }.contains(index)) {
                "%s.r.v2.zip"
            } else {
                "%s.v2.zip"
            }
        }
        val id = "$index.${appContext.contentLanguage}.${voiceService.getSavedVoiceId()}"
        // The voice id is left out of the name when the saved id is 0 or the current voice is
        // marked default.
        val defaultId = voiceService.getSavedVoiceId() == 0 || voiceService.getCurrentVoice()?.isDefault == true
        val resource = if (defaultId) {
            "$index.${appContext.contentLanguage}"
        } else {
            id
        }
        return String.format(extension, resource)
    }

    /**
     * STOP is chosen when no audio is active or stopAll is set, otherwise STOP_PLAY; with a null
     * state nothing is sent and there is no delay.
     */
    override suspend fun stopPlayback(stopAll: Boolean) {
        if (playerContext.state.value != null) {
            val action = if (!playerContext.hasActiveAudio() || stopAll) {
                "com.quavimex.cleverguide.moscow.action.STOP"
            } else {
                "com.quavimex.cleverguide.moscow.action.STOP_PLAY"
            }
            sendServiceIntent(action)
            delay(100)
        }
    }

    /**
     * The triggered file id is cleared before the OUT action is sent.
     */
    override suspend fun leave() {
        playerContext.updateState(playerContext.tourState()?.copy(triggeredAudioFileId = null))
        sendServiceIntent("com.quavimex.cleverguide.moscow.action.OUT")
    }

    override suspend fun skip() {
        if (playerContext.state.value != null) {
            sendServiceIntent("com.quavimex.cleverguide.moscow.action.SKIP")
            delay(100)
        }
    }

    /**
     * Any running playback is stopped and the state replaced with a fresh tour state before INIT
     * is sent.
     */
    override suspend fun init(index: Int) {
        // no tour starts while the guide is loading
        if (appContext.loading.value) return
        stopPlayback()
        playerContext.updateState(TourBackgroundServiceState(index))
        sendServiceIntent("com.quavimex.cleverguide.moscow.action.INIT")
    }

    /**
     * Only a PLAYING state leads to STOP_PLAY and the 100 ms wait.
     */
    override suspend fun stopIfPlaying() {
        if (playerContext.state.value != null && playerContext.state.value?.state == PlaybackState.PLAYING) {
            sendServiceIntent("com.quavimex.cleverguide.moscow.action.STOP_PLAY")
            delay(100)
        }
    }

    override suspend fun download(
        index: Int,
        language: String,
        downloadMap: Boolean?,
        name: String,
        voiceId: Int,
        scope: CoroutineScope
    ): ReceiveChannel<DownloadProgress> {
        val url = getBaseUrl(index)
        // The localized download title and name become the intent's "name" extra, while the URL
        // alone identifies the download.
        val resourceName = resourcesProvider.getString(R.string.download_title) + " " + name
        return startDownload(url, resourceName, downloadMap, scope)
    }

    override fun pause() {
        sendServiceIntent("com.quavimex.cleverguide.moscow.action.PAUSE")
    }

    /**
     * Besides returning the result, a missing file shows the offline popup, so every playback call
     * on an absent guide shows it.
     */
    override suspend fun isGuideAvailable(index: Int): Boolean {
        val name = fileService.getAudioPath(index)
        val available = fileService.fileExists(name)
        if (!available) popupService.showOfflinePopup()
        return available
    }

    override suspend fun playNow(index: Int): Flow<AudioPlayResult> = startPlayback(index, null, true)

    override fun getPlaybackFlow(): Flow<AudioPlayResult> = playbackFlow

    fun getPlayerContext() = playerContext

    /**
     * Wi-Fi and failed ping both use the cdn property; the guides property is used only without
     * Wi-Fi when the ping succeeds. System properties override the built-in defaults.
     */
    override suspend fun getBaseUrl(index: Int): String {
        val base = when {
            connectivityService.hasWifiConnection() -> System.getProperty("cleverguide.cdn.url", "http://cdn2.guide-host.example")
            connectivityService.pingServer() -> System.getProperty("cleverguide.guides.url", "https://guide-host.example/app/guides")
            else -> System.getProperty("cleverguide.cdn.url", "http://cdn2.guide-host.example")
        }
        return base + "/" + getArchiveName(index)
    }

    /**
     * Extras are written as string extras; with no serviceClass the intent goes to
     * BackgroundService.
     */
    private fun sendServiceIntent(
        action: String,
        serviceClass: Class<*> = BackgroundService::class.java,
        extras: Map<String, String>? = null
    ) {
        val intent = Intent(androidContext, serviceClass).apply {
            this.action = action
            extras?.forEach { (k, v) -> putExtra(k, v) }
        }
        // From Android O on, startForegroundService is used to start the service; earlier versions
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidContext.startForegroundService(intent)
        } else {
            androidContext.startService(intent)
        }
    }
}
