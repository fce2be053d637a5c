package dradezo

/** Marks AudioPlayerViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object AudioPlayerViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
