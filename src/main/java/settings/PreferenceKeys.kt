/*
 * Builds the typed DataStore keys: nine Boolean, six String, four Int and three Long, each made
 * afresh from its name on every call. A Preferences key is matched by its name, so two calls of
 * the same function read and write the same entry. The key's type is the type the stored value is
 * read back as.
 */
package settings

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * The DataStore keys of PrefsRepository, each stored under its own name.
 */
object PreferenceKeys {
    /**
     * Renaming a key's string leaves the value stored under the old name in the store, and reads
     * through the renamed key find no entry.
     */
    fun autoSync(): Preferences.Key<Boolean> = booleanPreferencesKey("autoSync")
    fun premium(): Preferences.Key<Boolean> = booleanPreferencesKey("premium")
    fun hasSeenIntro(): Preferences.Key<Boolean> = booleanPreferencesKey("hasSeenIntro")
    fun pushEnabled(): Preferences.Key<Boolean> = booleanPreferencesKey("pushEnabled")
    fun notifications(): Preferences.Key<Boolean> = booleanPreferencesKey("notifications")
    fun showHints(): Preferences.Key<Boolean> = booleanPreferencesKey("showHints")
    fun vibrate(): Preferences.Key<Boolean> = booleanPreferencesKey("vibrate")
    fun haptics(): Preferences.Key<Boolean> = booleanPreferencesKey("haptics")
    fun compact(): Preferences.Key<Boolean> = booleanPreferencesKey("compact")

    /**
     * A name must stay unique across all four groups, since two keys of different types under one
     * name would address the same entry.
     */
    fun language(): Preferences.Key<String> = stringPreferencesKey("language")
    fun theme(): Preferences.Key<String> = stringPreferencesKey("theme")
    fun userName(): Preferences.Key<String> = stringPreferencesKey("userName")
    fun footer(): Preferences.Key<String> = stringPreferencesKey("footer")
    fun userEmail(): Preferences.Key<String> = stringPreferencesKey("userEmail")
    fun timezone(): Preferences.Key<String> = stringPreferencesKey("timezone")

    fun volume(): Preferences.Key<Int> = intPreferencesKey("volume")
    fun brightness(): Preferences.Key<Int> = intPreferencesKey("brightness")
    fun fontSize(): Preferences.Key<Int> = intPreferencesKey("fontSize")
    fun retryCount(): Preferences.Key<Int> = intPreferencesKey("retryCount")

    fun lastSyncTime(): Preferences.Key<Long> = longPreferencesKey("lastSyncTime")
    fun cacheBytes(): Preferences.Key<Long> = longPreferencesKey("cacheBytes")
    fun cacheLimit(): Preferences.Key<Long> = longPreferencesKey("cacheLimit")
}
