/*
 * Sends events and errors to AppMetrica. activate must run first and starts with data sending off;
 * enableDataSending, also reached through logSpecialEvent, turns it on. updateLocation sets the
 * reported location from the guide's coordinates. The alias methods forward to reportEvent or
 * reportError unchanged.
 */
package app.guide

import android.app.Application
import android.content.Context
import android.location.Location
import app.download.GuideRepository
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig

class AnalyticsService(private val appContext: PreferencesViewModel, private val guideRepository: GuideRepository) {

    fun activate(context: Context) {
        // Logging is on, location tracking is off, and nothing is sent until enableDataSending is
        // called.
        val config: AppMetricaConfig =
            AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").withLogs()
                .withLocationTracking(false).withDataSendingEnabled(false).build()
        AppMetrica.activate(context, config)
        // The cast throws ClassCastException unless the given context is the Application itself.
        AppMetrica.enableActivityAutoTracking(context as Application)
    }

    fun updateLocation() {
        // Skipped when no guide is cached, so getGuide is called only after one exists.
        if (guideRepository.getCachedGuide() != null) {
            val location = Location("")
            location.setLatitude(guideRepository.getGuide().latitude);
            location.setLongitude(guideRepository.getGuide().longitude)
            AppMetrica.setLocation(location);
        }
    }

    fun enableDataSending(){
        AppMetrica.setDataSendingEnabled(true)
    }

    fun reportError(errorName: String, e: Exception){
        AppMetrica.reportError(errorName, e)
    }


    fun reportEvent(eventName: String){
        AppMetrica.reportEvent(eventName)
    }

    /**
     * The params map is passed through as is, attached to the event under eventName.
     */
    fun reportEvent(eventName: String, eventParams: Map<String, Any>){
        AppMetrica.reportEvent(eventName, eventParams)
    }

    // The names other callers use for the calls above
    fun initialize(context: Context) = activate(context)
    fun logEvent(eventName: String) = reportEvent(eventName)
    fun logEvent(eventName: String, eventParams: Map<String, Any>) = reportEvent(eventName, eventParams)
    fun logEventWithParams(eventName: String, eventParams: Map<String, Any>) = reportEvent(eventName, eventParams)
    fun log(eventName: String) = reportEvent(eventName)
    fun log(eventName: String, eventParams: Map<String, Any>) = reportEvent(eventName, eventParams)
    fun trackEvent(eventName: String) = reportEvent(eventName)
    fun trackEvent(eventName: String, eventParams: Map<String, Any>) = reportEvent(eventName, eventParams)
    fun track(eventName: String) = reportEvent(eventName)
    fun track(eventName: String, eventParams: Map<String, Any>) = reportEvent(eventName, eventParams)
    fun info(eventName: String) = reportEvent(eventName)
    fun logError(message: String, e: Exception) = reportError(message, e)
    fun error(message: String, e: Exception) = reportError(message, e)

    /** The main guide is being loaded: the user has accepted the terms of the last onboarding page. */
    fun logSpecialEvent() = enableDataSending()
}
