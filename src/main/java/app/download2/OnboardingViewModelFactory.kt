package app.download2

/** Marks OnboardingViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object OnboardingViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
