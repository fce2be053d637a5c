package app.guide.places

/** Marks GuidePlacesViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object GuidePlacesViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
