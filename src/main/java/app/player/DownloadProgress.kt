package app.player

/** Progress of a download as PlaybackController hands it to its caller. */
sealed class DownloadProgress {
    data class Progress(val progress: Float) : DownloadProgress()
    object Finished : DownloadProgress()
    data class Error(val error: Throwable) : DownloadProgress()
}
