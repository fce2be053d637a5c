package app.guide.places

/** Marks GuideViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object GuidePlacesViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
