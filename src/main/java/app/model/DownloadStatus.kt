package app.model

/**
 * Stage of a guide download, shown in its notification.
 */
enum class DownloadStatus {
    Data,
    Install,
    Finish,
    Error
}
