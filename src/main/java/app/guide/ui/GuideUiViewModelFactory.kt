package app.guide.ui

/** Marks GuideViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object GuideUiViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
