package dradezo

/** Marks DradeZoViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object DradeZoViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
