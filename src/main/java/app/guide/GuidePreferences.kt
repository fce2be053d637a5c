/*
 * Reads download lists and load flags from a private shared-preferences store, fetching the store
 * on every call and falling back to an empty string or false when a key is absent.
 */
package app.guide

import android.content.Context
import android.content.SharedPreferences

class GuidePreferences(private val context: Context) {
    private fun getPreferences(): SharedPreferences {
        return context.getSharedPreferences("CleverGuideMobile.Common", Context.MODE_PRIVATE)
    }

    fun getDownloadedGuides(): String {
        // The elvis turns a null stored string into empty, so callers never get null.
        return getPreferences().getString("DownloadedGuidesKey", "") ?: ""
    }

    fun getDownloadedRoutes(): String {
        return getPreferences().getString("DownloadedRoutesKey", "") ?: ""
    }

    fun isDataLoaded(): Boolean {
        return getPreferences().getBoolean("IsDataLoadedKey", false)
    }

    fun isMapLoaded(): Boolean {
        return getPreferences().getBoolean("IsMapLoadedKey", false)
    }
}
