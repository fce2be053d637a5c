package app.download2

/** Marks DownloadViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object DownloadViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
