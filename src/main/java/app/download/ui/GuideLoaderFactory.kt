package app.download.ui

/** Marks GuideLoader as one the view model component makes (Hilt's KeyModule.provide()). */
object GuideLoaderFactory {
    @JvmStatic
    fun create(): Boolean = true
}
