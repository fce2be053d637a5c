/*
 * Keeps a set of app settings in a Preferences DataStore and mirrors each one in a property with a
 * public getter and a private setter. Construction blocks in init to read one snapshot of the
 * store into those properties. After that, each setter first writes its property and then writes
 * the same key through dataStore.edit, so the property reads back the new value at once. Several
 * settings are also exposed as cold flows that map every store snapshot to one key, so they follow
 * writes made by any setter. Every property's setter, flow and init load use the same key, even
 * where the key's name differs from the property's.
 */
package app.download

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import settings.PreferenceKeys

/**
 * Building an instance blocks the calling thread until the store has been read once; see init.
 */
class PrefsRepository(
    private val dataStore: DataStore<Preferences>
) {
    /**
     * Each collect opens a new subscription to dataStore.data and emits once per snapshot. A write
     * to any other key therefore makes it emit the same value again, and a missing key yields
     * false.
     */
    val autoSyncFlow: Flow<Boolean> = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {

            dataStore.data.collect { prefs ->
                collector.emit(prefs[PreferenceKeys.autoSync()] ?: false)
            }
        }
    }
    /**
     * Same pattern as autoSyncFlow, for the key that setPremium writes.
     */
    val premiumFlow: Flow<Boolean> = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            dataStore.data.collect { prefs ->
                collector.emit(prefs[PreferenceKeys.premium()] ?: false)
            }
        }
    }

    /**
     * The load in init ends before construction returns, so a setter's value is not overwritten by
     * it; a key never stored keeps the default written here: false, 0 or an empty string.
     */
    var autoSync: Boolean = false
        private set
    /**
     * These properties must stay above the init block. Property initializers and init run in
     * source order, so a default declared below init would overwrite the value loaded there.
     */
    var showOtherPlaces: Boolean = false
        private set
    var premium: Boolean = false
        private set
    var fontSize: Int = 0
        private set
    var lastSyncTime: Long = 0
        private set
    var modelCheckTime: Long = 0
        private set
    var offlineMapDownloaded: Boolean = false
        private set
    var pushEnabled: Boolean = false
        private set
    var vibrate: Boolean = false
        private set
    var settingsMigrated: Boolean = false
        private set
    var compact: Boolean = false
        private set
    var cacheBytes: Long = 0
        private set
    var retryCount: Int = 0
        private set
    var themeIndex: Int = 0
        private set
    var voiceId: Int = 0
        private set
    var downloadedRouteIds: String = ""
        private set
    var downloadedGuideIds: String = ""
        private set
    var localeLanguage: String = ""
        private set
    var language: String = ""
        private set
    var likedPlaceIds: String = ""
        private set
    var selectedCategoryIds: String = ""
        private set


    /**
     * Outside init, only refreshFlags and setHasSeenIntro change this field; it has no public getter.
     */
    private var hasSeenIntro: Boolean = false

    // Flips the flag and stores the new value
    suspend fun refreshFlags() {
        // Example: a stored false becomes true in memory and on disk, and the next call writes
        // false. The edit stores the field's value as it is read inside the edit block.
        hasSeenIntro = !hasSeenIntro
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.hasSeenIntro()] = hasSeenIntro
        }
    }

    /** Sets the flag that refreshFlags flips. */
    suspend fun setHasSeenIntro(enabled: Boolean) {
        hasSeenIntro = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.hasSeenIntro()] = enabled
        }
    }

    /**
     * As in every suspend setter here, the property changes before edit. If edit throws, the
     * property keeps the new value while the store keeps the old one until a later successful
     * write or a new instance loads it.
     */
    suspend fun savePushEnabled(enabled: Boolean) {
        pushEnabled = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.pushEnabled()] = enabled
        }
    }

    suspend fun saveLanguage(lang: String) {
        language = lang
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.language()] = lang
        }
    }

    /**
     * Stored under PreferenceKeys.volume(), the same key that init reads and themeIndexFlow maps.
     */
    suspend fun saveThemeIndex(value: Int) {
        themeIndex = value
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.volume()] = value
        }
    }

    /**
     * This method does not suspend. The property changes at once, but the write is launched in
     * GlobalScope, so the method returns before the value is stored, and a failure in that write
     * never reaches the caller.
     */
    fun updateVoiceId(value: Int) {
        voiceId = value
        GlobalScope.launch {
            dataStore.edit { prefs ->
                prefs[PreferenceKeys.brightness()] = value
            }
        }
    }




    // Loads the stored values into memory once
    init {
        // runBlocking holds the constructing thread until the snapshot below is read, so every
        // property holds stored values once the constructor returns.
        runBlocking {
            // first() takes a single snapshot and ends the subscription. Later store changes reach
            // the properties only through the setters in this class.
            val prefs = dataStore.data.first()
            // Several properties load from keys with other names, such as showOtherPlaces from
            // notifications() and offlineMapDownloaded from showHints(). The matching setters
            // write those same keys.
            showOtherPlaces = prefs.readBoolean(PreferenceKeys.notifications())
            premium = prefs.readBoolean(PreferenceKeys.premium())
            offlineMapDownloaded = prefs.readBoolean(PreferenceKeys.showHints())
            autoSync = prefs.readBoolean(PreferenceKeys.autoSync())
            vibrate = prefs.readBoolean(PreferenceKeys.vibrate())
            pushEnabled = prefs.readBoolean(PreferenceKeys.pushEnabled())
            settingsMigrated = prefs.readBoolean(PreferenceKeys.haptics())
            compact = prefs.readBoolean(PreferenceKeys.compact())
            language = prefs.readString(PreferenceKeys.language())
            localeLanguage = prefs.readString(PreferenceKeys.theme())
            downloadedRouteIds = prefs.readString(PreferenceKeys.userName())
            selectedCategoryIds = prefs.readString(PreferenceKeys.footer())
            downloadedGuideIds = prefs.readString(PreferenceKeys.userEmail())
            lastSyncTime = prefs.readLong(PreferenceKeys.lastSyncTime())
            // voiceId is kept under brightness(), which updateVoiceId also writes.
            voiceId = prefs.readInt(PreferenceKeys.brightness())
            fontSize = prefs.readInt(PreferenceKeys.fontSize())
            retryCount = prefs.readInt(PreferenceKeys.retryCount())
            themeIndex = prefs.readInt(PreferenceKeys.volume())
            cacheBytes = prefs.readLong(PreferenceKeys.cacheBytes())
            // modelCheckTime is kept under cacheLimit(), which setModelCheckTime also writes.
            modelCheckTime = prefs.readLong(PreferenceKeys.cacheLimit())
            lastSyncTime = prefs.readLong(PreferenceKeys.lastSyncTime())
            likedPlaceIds = prefs.readString(PreferenceKeys.timezone())
            hasSeenIntro = prefs.readBoolean(PreferenceKeys.hasSeenIntro())
        }
    }
    /** The route map's setting to show the other places; a missing key yields false. */
    val showOtherPlacesFlow: Flow<Boolean> = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            dataStore.data.collect { prefs ->
                collector.emit(prefs[PreferenceKeys.notifications()] ?: false)
            }
        }
    }

    /**
     * Writes notifications(), the key that showOtherPlacesFlow reads, so collectors of that flow
     * receive this value.
     */
    suspend fun setShowOtherPlaces(enabled: Boolean) {
        showOtherPlaces = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.notifications()] = enabled
        }
    }

    /**
     * The byte count is stored as given. No range check is made, so zero or negative values are
     * kept unchanged.
     */
    suspend fun setCacheBytes(bytes: Long) {
        cacheBytes = bytes
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.cacheBytes()] = bytes
        }
    }

    suspend fun setLastSyncTime(time: Long) {
        lastSyncTime = time
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.lastSyncTime()] = time
        }

    }

    suspend fun toggleCompact(enabled: Boolean) {
        compact = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.compact()] = enabled
        }
    }

    /**
     * The count is stored as given, with no bounds applied here.
     */
    suspend fun setRetryCount(count: Int) {
        retryCount = count
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.retryCount()] = count
        }
    }

    /**
     * haptics() holds settingsMigrated, matching the init load.
     */
    suspend fun setSettingsMigrated(enabled: Boolean) {
        settingsMigrated = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.haptics()] = enabled
        }
    }

    /**
     * userEmail() holds this id string verbatim. Nothing here splits or parses it.
     */
    suspend fun setDownloadedGuideIds(ids: String) {
        downloadedGuideIds = ids
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.userEmail()] = ids
        }
    }

    /**
     * userName() holds this id string verbatim, matching the init load.
     */
    suspend fun setDownloadedRouteIds(ids: String) {
        downloadedRouteIds = ids
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.userName()] = ids
        }
    }

    /**
     * cacheLimit() holds this time, which init reads back into modelCheckTime.
     */
    suspend fun setModelCheckTime(time: Long) {
        modelCheckTime = time
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.cacheLimit()] = time
        }
    }

    suspend fun toggleAutoSync(enabled: Boolean) {
        autoSync = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.autoSync()] = enabled
        }
    }

    suspend fun setVibrate(enabled: Boolean) {
        vibrate = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.vibrate()] = enabled
        }
    }

    /**
     * showHints() holds this flag, which init reads back into offlineMapDownloaded.
     */
    suspend fun setOfflineMapDownloaded(enabled: Boolean) {
        offlineMapDownloaded = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.showHints()] = enabled
        }
    }




    /**
     * Emits 0 while no theme index has been stored.
     */
    val themeIndexFlow: Flow<Int> = object : Flow<Int> {
        // Reads volume(), the key that saveThemeIndex writes.
        override suspend fun collect(collector: FlowCollector<Int>) {
            dataStore.data.collect { prefs ->
                collector.emit(prefs[PreferenceKeys.volume()] ?: 0)
            }
        }
    }

    /**
     * Unlike updateVoiceId, this suspends until the value is stored, so the liked places that
     * PlaceIdStore saves one after another are written in order.
     */
    suspend fun setLikedPlaceIds(value: String) {
        likedPlaceIds = value
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.timezone()] = value
        }
    }

    suspend fun setLocaleLanguage(localeLanguage: String) {
        this.localeLanguage = localeLanguage
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.theme()] = localeLanguage
        }
    }

    /**
     * Unlike selectedCategoryIdsFlow, a missing key is passed on as null rather than an empty
     * string, while the likedPlaceIds property keeps whatever init loaded.
     */
    val likedPlaceIdsFlow: Flow<String?> = object : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            dataStore.data.collect { prefs ->
                collector.emit(prefs[PreferenceKeys.timezone()])
            }
        }
    }

    /**
     * The parameter shadows the property here too, hence "this.selectedCategoryIds".
     */
    suspend fun setSelectedCategoryIds(selectedCategoryIds: String) {
        this.selectedCategoryIds = selectedCategoryIds
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.footer()] = selectedCategoryIds
        }
    }

    /**
     * A missing footer() key emits an empty string, which matches the property's default.
     */
    val selectedCategoryIdsFlow: Flow<String> = object : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            dataStore.data.collect { prefs ->
                collector.emit(prefs[PreferenceKeys.footer()] ?: "")
            }
        }
    }

    suspend fun setFontSize(size: Int) {
        fontSize = size
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.fontSize()] = size
        }
    }
    /**
     * Uses the key that savePushEnabled writes, and emits false while no value is stored.
     */
    val pushFlow: Flow<Boolean> = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            dataStore.data.collect { prefs ->
                collector.emit(prefs[PreferenceKeys.pushEnabled()] ?: false)
            }
        }
    }

    /**
     * premiumFlow emits this value on the store's next snapshot after the edit completes.
     */
    suspend fun setPremium(enabled: Boolean) {
        premium = enabled
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.premium()] = enabled

        }
    }
}
