package app.helpers

import app.download.PrefsRepository
import app.main.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The app theme the user picked in the settings. It is stored as its index in ThemeMode under the
 * "volume" key; 0 (nothing stored yet) is ThemeMode.Light.
 */
class PreferenceHelper(private val preferenceRepository: PrefsRepository) {

    val theme: ThemeMode get() = toMode(preferenceRepository.themeIndex)

    fun getStyle(): ThemeMode = theme

    /** The stored theme now and after each change. */
    fun observeStyle(): Flow<ThemeMode> = preferenceRepository.themeIndexFlow.map { toMode(it) }.distinctUntilChanged()

    /** Saves the theme with the given index in ThemeMode. */
    suspend fun saveTheme(index: Int) {
        preferenceRepository.saveThemeIndex(index)
    }

    private fun toMode(index: Int): ThemeMode = ThemeMode.values().getOrElse(index) { ThemeMode.Light }
}
