package dradezo

/**
 * What the audio player of a place shows: the slider [progress] (0..1) and whether it plays.
 */
data class AudioPlayerState(val progress: Float, val playing: Boolean) {
    companion object {
        val default = AudioPlayerState(0f, false)
    }
}
