/*
 * Holds the battery dialog's state and turns row taps into system-settings launches plus a
 * recorded flag. settingsState and uiState are the same object, so every setter called here is
 * read back by the screen through getUiState. close relies on the flags set by the three turn
 * methods to decide whether to save the push preference.
 */
package app.batteryoptimization

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.guide.LocalizedResources
import app.download.PrefsRepository
import app.guide.DeviceInfo
import app.strings.StringKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class BatteryViewModel @Inject constructor(
    private val preferenceRepository: PrefsRepository,
    private val deviceService: DeviceInfo,
    private val resourcesProvider: LocalizedResources
) : ViewModel() {

    /**
     * Built once per view model with a flag that is true only for non-premium users with an active
     * restriction. For example, premium = true gives false whatever the device reports.
     */
    private val settingsState = SettingsState(!preferenceRepository.premium &&
            deviceService.isAnyRestrictionActive())

    private val uiState: UiState = settingsState

    fun getPreferenceRepository(): PrefsRepository = preferenceRepository
    fun getUiState(): UiState = uiState

    /**
     * Each turn method sets its flag before launching its settings screen and passes the localized
     * app name to the device service.
     */
    fun turnOffBackgroundLimit() {
        settingsState.setBackgroundLimitOpened(true)
        deviceService.openPowerKeeperSettings(resourcesProvider.getString(StringKeys.appName))
    }

    fun turnOffBatteryOptimization() {
        settingsState.setBatteryOptimizationOpened(true)
        deviceService.openHiddenAppsSettings(resourcesProvider.getString(StringKeys.appName))
    }

    fun turnOnAutostart() {
        settingsState.setAutostartOpened(true)
        deviceService.openAutoStartSettings(resourcesProvider.getString(StringKeys.appName))
    }

    /**
     * The save runs asynchronously in viewModelScope while the dialog is hidden at once. Closing
     * without opening any setting leaves the push preference untouched.
     */
    fun close() {
        if (uiState.isAnySettingOpened()) {
            viewModelScope.launch {
                preferenceRepository.savePushEnabled(true)
            }
        }
        settingsState.setDialogVisible(false)
    }
}
