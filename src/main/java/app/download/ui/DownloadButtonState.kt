package app.download.ui

/** The download button's state: its label, progress, whether a load runs, and the permission dialog. */
interface DownloadButtonState {
    var isEnabled: Boolean
    var progress: Float
    var message: String
    var isLoading: Boolean
}
