/*
 * Applies a language code both as the JVM default locale and to the context's resource
 * configuration.
 */
package app.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

object LocaleUpdater {
	fun setLocale(context: Context, language: String) {
		val resources: Resources = context.resources
		val locale = Locale(language)
		// Works on a copy so the live configuration changes only through updateConfiguration.
		val currentConfiguration = Configuration(resources.configuration)
		context.createConfigurationContext(resources.configuration)
		Locale.setDefault(locale)
		currentConfiguration.setLocale(locale)
		context.resources.updateConfiguration(currentConfiguration, resources.displayMetrics)
	}
}
