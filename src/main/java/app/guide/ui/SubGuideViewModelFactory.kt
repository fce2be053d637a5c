package app.guide.ui

/** Marks SubGuideViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object SubGuideViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
