package app.batteryoptimization

import androidx.compose.runtime.mutableStateOf

/**
 * What the battery dialog reads: whether it is shown, and whether the user opened any of the
 * settings screens it offers.
 */
interface UiState {
    fun isDialogVisible(): Boolean
    fun isAnySettingOpened(): Boolean
}

/**
 * The battery dialog's state, held in Compose state so the dialog recomposes when it changes.
 */
class SettingsState(initialVisible: Boolean) : UiState {
    private val dialogVisible = mutableStateOf(initialVisible)
    private val backgroundLimitOpened = mutableStateOf(false)
    private val batteryOptimizationOpened = mutableStateOf(false)
    private val autostartOpened = mutableStateOf(false)

    override fun isDialogVisible(): Boolean = dialogVisible.value

    override fun isAnySettingOpened(): Boolean =
        backgroundLimitOpened.value || batteryOptimizationOpened.value || autostartOpened.value

    fun setDialogVisible(visible: Boolean) {
        dialogVisible.value = visible
    }

    fun setBackgroundLimitOpened(opened: Boolean) {
        backgroundLimitOpened.value = opened
    }

    fun setBatteryOptimizationOpened(opened: Boolean) {
        batteryOptimizationOpened.value = opened
    }

    fun setAutostartOpened(opened: Boolean) {
        autostartOpened.value = opened
    }
}
