/*
 * Gathers device facts and opens system settings screens for one app. The facts are a
 * build-derived id, memory, version, GPS and battery-saver state, and vendor power-management
 * checks passed through to powerManagementService. The two suspend requests start a settings
 * activity for result and park their coroutine in a continuation field. The host activity must
 * forward its results to onActivityResult or handleActivityResult, which resumes the matching
 * continuation with the state read at that moment.
 */
package app.guide

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DeviceInfo (
    private val context: Context,
    private val appContext: AppContext,
    private val powerManagementService: MiuiSettingsLauncher
) {

    /**
     * Each continuation is held only between a request and its result; a new request of the same
     * kind overwrites the field.
     */
    private var batterySaverContinuation: Continuation<Boolean>? = null
    private var locationContinuation: Continuation<Boolean>? = null
    /**
     * These codes go out with startActivityForResult and come back to onActivityResult, where they
     * choose which continuation to resume.
     */
    private val batterySaverRequestCode = 1
    private val locationRequestCode = 2
    private val settingsRequestCode = 3


    /**
     * The UUID's high half is the hash of "35" plus one digit per Build field, each the field's
     * length mod 10; a 12-character MANUFACTURER adds 2. Its low half is the hash of the radio
     * version. So repeated calls on the same build and radio give the same id. Each Int hash is
     * widened to Long, so a negative hash fills the upper 32 bits with ones.
     */
    fun getDeviceId():String {
        val m_szDevIDShort = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10;
        // getRadioVersion may return null; Kotlin's hashCode on null is 0, which then becomes the
        // low half.
        val m_szLongID: String? = Build.getRadioVersion()
        val m_szUniqueID =UUID(
            m_szDevIDShort.hashCode().toLong(), m_szLongID.hashCode().toLong()
        ).toString()
        Log.e("DeviceIdentifier ", "\nDeviceIdentifier uuid is : $m_szUniqueID")

        return m_szUniqueID
    }

    fun getMemoryInfo(): ActivityManager.MemoryInfo {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    fun getAppVersion(): String {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Name and code are joined with a dot, so "1.4" and 27 give "1.4.27".
        val version = pInfo.versionName + "." + pInfo.versionCode
        return version
    }

    fun isAutoStartSettingsAvailable(): Boolean {
        val isCustomMIUI = powerManagementService.isAutoStartAvailable()
        return isCustomMIUI
    }

    fun isHiddenAppsSettingsAvailable(): Boolean {
        val isCustomMIUI = powerManagementService.isHiddenAppsAvailable()
        return isCustomMIUI
    }

    fun isAnyRestrictionActive():Boolean{
        // True when powerManagementService reports hidden-apps or auto-start settings as
        // available; evaluation stops at the first true.
        return isHiddenAppsSettingsAvailable() || isAutoStartSettingsAvailable() || isHiddenAppsSettingsAvailable()
    }

    fun isGpsEnabled(): Boolean{
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun isPowerSaveMode(): Boolean {
        // The cast is to a nullable type, so a missing power service gives false instead of a cast
        // failure.
        val powerManager: PowerManager? = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        val isBatterySaver = powerManager?.isPowerSaveMode ?:false
        return isBatterySaver
    }

    fun openAutoStartSettings(appName: String) = powerManagementService.openAutoStartSettings(appName)


    fun openHiddenAppsSettings(appName: String) = powerManagementService.openHiddenAppsSettings(appName)


    fun openPowerKeeperSettings(appName: String) = powerManagementService.openPowerKeeperSettings(appName)


    /**
     * Opens the location settings from the current activity.
     * @return whether GPS is enabled once [onActivityResult] reports back
     */
    suspend fun requestLocationSettings(): Boolean {
        val requestCode = locationRequestCode
        val intentAction = Settings.ACTION_LOCATION_SOURCE_SETTINGS

        val intent = Intent(intentAction).apply {
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recents list once the user leaves it.
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        // With no current activity nothing starts, yet the call still suspends until
        // onActivityResult receives request code 2.
        appContext.currentActivity.value?.startActivityForResult(intent, requestCode)
        return suspendCoroutine { locationContinuation = it }
    }

    fun onActivityResult(requestCode: Int) {
        if (requestCode == batterySaverRequestCode) {
            // Each field is cleared right after resuming because a continuation may be resumed
            // only once. Battery gives true when saver is off on return. Any request code other
            // than 1 or 2 is ignored.
            batterySaverContinuation?.resume(!isPowerSaveMode())
            batterySaverContinuation = null
        } else if (requestCode == locationRequestCode) {
            locationContinuation?.resume(isGpsEnabled())
            locationContinuation = null
        }
    }

    fun openUrl (url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        appContext.currentActivity.value?.startActivity(intent)
    }

    /**
     * Opens the battery saver settings from the current activity.
     * @return true if battery saver mode is off once [onActivityResult] reports back, false otherwise
     */
    suspend fun requestBatterySaverSettings(): Boolean {
        val requestCode = batterySaverRequestCode
        val intentAction = Settings.ACTION_BATTERY_SAVER_SETTINGS

        val intent = Intent(intentAction)

        appContext.currentActivity.value?.startActivityForResult(intent, requestCode)
        return suspendCoroutine { batterySaverContinuation = it }
    }

    // The names MainActivity uses for getMemoryInfo and onActivityResult
    fun memoryInfo() = getMemoryInfo()
    fun handleActivityResult(requestCode: Int) = onActivityResult(requestCode)
}
