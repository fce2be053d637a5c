package app.guide2

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED
import app.model2.PermissionsResult
import kotlinx.coroutines.flow.FlowCollector

internal class LocationPermissionCollector(private val viewModel: RoutePlacesViewModel
) : FlowCollector<PermissionsResult> {
    override suspend fun emit(value: PermissionsResult) {
        handleEvent(value)
    }

    /**
     * Any granted entry counts, even one not paired with ACCESS_FINE_LOCATION. An empty result
     * never passes.
     */
    private suspend fun handleEvent(event: PermissionsResult) {
        // Check whether the result contains the location permission and a granted result
        val isLocationGranted = event.permissions.contains(ACCESS_FINE_LOCATION) &&
                event.grantResults.contains(PERMISSION_GRANTED)

        // If permission was granted, the location and distances must be recomputed
        if (isLocationGranted) {
            // Passing true keeps the permission callback from toggling the dialog flag.
            viewModel.requestLocation(true)
        }
    }
}
