/*
 * Plays the audio track chosen by index through one MediaPlayer, preparing the file from
 * fileService synchronously. play returns a callbackFlow that, once collected, starts playback and
 * emits rounded progress on the main looper every progressIntervalMs, plus Ended on completion.
 * pause and stop drop the progress callback and completion listener that play installed, so
 * trackIndex and progressRunnable are shared across these calls.
 */
package app.guide

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

class MediaAudioPlayer (
    private val fileService: FileStorage,
    val analyticsService: AnalyticsService
) : AudioPlayer {

    private val player = MediaPlayer()
    private var trackIndex: Int? = null
    private var progressIntervalMs = 200L
    private var progressRunnable: Runnable? = null
    private var handler = Handler(Looper.getMainLooper())

    init {
        player.setOnCompletionListener { onPlaybackCompleted(it) }
    }

    private fun onPlaybackCompleted(player: MediaPlayer?) {
    }


    override fun selectTrack(currentTrackIndex: Int) {
        this.trackIndex = currentTrackIndex
        prepareFile(fileService.getAudioPath(currentTrackIndex))
    }

    override fun seekToFraction(fraction: Float) {
        val value =  getDuration() * fraction
        player.seekTo(
            if (ceil(value + 500.0) <= getDuration()) (ceil(value + 500.0).toFloat()).toInt() else value.toInt()
        )
    }

    override fun getCurrentPosition(): Int {
        return player.getCurrentPosition()
    }

    override fun getDuration(): Int {
        return player.getDuration()
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override fun play() = callbackFlow<AudioPlayResult> {
        if (player.isPlaying()) {
            stop()
            // a stopped player starts again only once prepared
            player.prepare()
        }

        // Captured at collection, so a later selectTrack does not change the index this flow
        // reports.
        val index = trackIndex

        player.setOnCompletionListener {
            handler.removeCallbacks(progressRunnable!!)
            trySend(AudioPlayResult.Ended(index!!))
        }

        // Reports the playback progress and reschedules itself
        progressRunnable = Runnable {
            // Float over Int divides as float; position and duration both 0 give NaN, which is
            // logged instead of sent while the runnable keeps rescheduling.
            val progressValue = player.currentPosition.toFloat() / player.duration
            if (progressValue.isNaN()) {
                analyticsService.logError("Audio $trackIndex duration is NaN", Exception("Audio duration is NaN"))
            } else {
                val STEP_SIZE = 100000f
                // Rounds to five decimals, so 1/3 becomes 0.33333.
                val rounded = (progressValue * STEP_SIZE).roundToInt() / STEP_SIZE
                trySend(AudioPlayResult.InProgress(rounded, index!!))
            }
            handler.postDelayed(progressRunnable!!, progressIntervalMs)
        }

        player.start()
        handler.postDelayed(progressRunnable!!, 0)
        awaitClose {
            Log.e("CLOSE", "callbackFlow was closed")
            // a cancelled collector takes its progress reports and its Ended with it
            handler.removeCallbacks(progressRunnable!!)
            player.setOnCompletionListener(null)
        }

    }

    fun prepareFile(fileName: String) {
        // reset returns the player to idle, the state setDataSource requires; prepare blocks until
        // the file is ready.
        player.reset()
        player.setDataSource(fileName)
        player.prepare()
    }

    override fun pause() {
        player.setOnCompletionListener(null)
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable!!)
        }
        player.pause()
    }

    override fun stop() {
        pause()
        seekToFraction(0f)
        player.stop()
    }
}
