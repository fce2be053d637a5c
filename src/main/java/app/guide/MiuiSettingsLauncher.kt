/*
 * Opens MIUI security-center and power-keeper screens for this app. Each candidate component is
 * checked against the current activity's package manager, and the first one that resolves is
 * started. The availability checks use the same resolution, so callers can test before offering an
 * option. Every open method quietly does nothing when no component resolves. All calls need an
 * activity to be present.
 */
package app.guide

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager

class MiuiSettingsLauncher(
    private val appContext: AppContext
) {

    private fun autoStartComponents(): List<ComponentName> = listOf(
        ComponentName(
            "com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity"
        )
    )

    private fun powerKeeperComponents(): List<ComponentName> = listOf(
        ComponentName(
            "com.miui.powerkeeper",
            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
        )
    )

    private fun powerKeeperFallbackComponents(): List<ComponentName> = listOf(
        ComponentName(
            "com.miui.powerkeeper",
            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
        )
    )

    /**
     * Throws if no activity is set, and every lookup and launch here goes through it.
     */
    private fun currentActivity(): Activity = appContext.activity.value!!

    // Returns the first component the package manager can actually resolve on this device.
    private fun resolveFirstActivity(components: List<ComponentName>): ComponentName? {
        return components.firstOrNull { component ->
            currentActivity().packageManager.resolveActivity(
                Intent().apply { this.component = component },
                PackageManager.MATCH_DEFAULT_ONLY
            ) != null
        }
    }

    fun isAutoStartAvailable(): Boolean = resolveFirstActivity(autoStartComponents()) != null

    fun isHiddenAppsAvailable(): Boolean = resolveFirstActivity(powerKeeperComponents()) != null

    fun openAutoStartSettings(appName: String) {
        // Returns quietly when the screen is absent, so devices without it get no error.
        val component = resolveFirstActivity(autoStartComponents()) ?: return
        currentActivity().startActivity(
            Intent().apply {
                // The extras name this app's package and the given label for the screen being
                // opened.
                putExtra("package_name", currentActivity().packageName)
                putExtra("package_label", appName)
                // Assigning flags replaces any earlier flags, leaving only NEW_TASK.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.component = component
            }
        )
    }

    fun openHiddenAppsSettings(appName: String) {
        // This resolves the same component list as isHiddenAppsAvailable, so a true result there
        // means this call opens a screen.
        val component = resolveFirstActivity(powerKeeperComponents()) ?: return
        currentActivity().startActivity(
            Intent().apply {
                putExtra("package_name", currentActivity().packageName)
                putExtra("package_label", appName)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.component = component
            }
        )
    }

    fun openPowerKeeperSettings(appName: String) {
        // Does nothing when the component does not resolve, just like the other two open methods.
        val component = resolveFirstActivity(powerKeeperFallbackComponents()) ?: return
        currentActivity().startActivity(
            Intent().apply {
                putExtra("package_name", currentActivity().packageName)
                putExtra("package_label", appName)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.component = component
            }
        )
    }
}
