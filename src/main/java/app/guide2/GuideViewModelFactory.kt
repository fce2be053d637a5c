package app.guide2

/** Marks GuideViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object GuideViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
