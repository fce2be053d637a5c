package app.settings

/** Marks SettingsViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object SettingsViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}
