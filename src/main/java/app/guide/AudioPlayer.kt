package app.guide

import kotlinx.coroutines.flow.Flow

/** Plays one audio file of the guide at a time; implemented by MediaAudioPlayer. */
interface AudioPlayer {
    fun selectTrack(currentTrackIndex: Int)
    fun seekToFraction(fraction: Float)
    fun getCurrentPosition(): Int
    fun getDuration(): Int
    fun isPlaying(): Boolean
    fun play(): Flow<AudioPlayResult>
    fun pause()
    fun stop()
}
