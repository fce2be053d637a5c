package app.modules

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Application-wide data providers of one component. The scope outlives every screen; the data
 * store runs in it.
 */
class DataModule {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun provideDataStore(context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope) {
            context.preferencesDataStoreFile(DATA_STORE_NAME)
        }

    companion object {
        const val DATA_STORE_NAME = "settings"
    }
}
