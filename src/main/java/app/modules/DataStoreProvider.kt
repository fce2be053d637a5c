package app.modules

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * Factory of the settings store that AppComponent calls for its singleton.
 */
object DataStoreProvider {
    @JvmStatic
    fun provideDataStore(module: DataModule, context: Context): DataStore<Preferences> =
        module.provideDataStore(context)
}
