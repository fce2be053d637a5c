/*
 * Builds a Resources object for the app's chosen language by copying the current activity's
 * configuration with that locale applied, and keeps it after the first call.
 */
package app.guide

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.annotation.StringRes
import java.util.Locale

class LocalizedResources(
    private val context: Context,
    private val appContext: AppContext
) {

    private var cachedResources: Resources? = null

    fun getResources(): Resources {
        val existing = cachedResources
        if (existing != null) return existing
        // This uses the current activity rather than the constructor context, and throws if no
        // activity is set. The cache is never cleared, so a later language change is not seen.
        val created = createLocalizedResources(appContext.activity.value!!, Locale(appContext.language))
        cachedResources = created
        return created
    }

    fun getString(@StringRes id: Int): String = getResources().getString(id)

    private fun createLocalizedResources(context: Context, locale: Locale): Resources {
        val configuration = Configuration(context.resources.configuration).apply {
            setLocale(locale)
        }
        return context.createConfigurationContext(configuration).resources
    }
}
