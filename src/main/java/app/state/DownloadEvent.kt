package app.state

import app.model.DownloadStatus

/** One archive download: its url, its status and its progress from 0 to 1. */
data class DownloadEvent(
    val url: String,
    val downloadMap: Boolean = false,
    val status: DownloadStatus = DownloadStatus.Data,
    val progress: Float = 0f,
    val error: Throwable? = null
)
