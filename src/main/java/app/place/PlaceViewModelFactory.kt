package app.place

/** Marks PlaceViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object PlaceViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
