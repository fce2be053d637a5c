/*
 * Shows the places grid and a permission dialog, both driven by RoutePlacesViewModel. PlacesScreen
 * reads the view model's state and hands it, along with callbacks, to the stateless PlacesContent.
 * It also requests location once on entering composition and calls saveScrollState on pause, on
 * stop and on disposal.
 */
package app.guide2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import app.model2.Route as Place
import app.map.PlaceGrid
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.aldelia.PermissionDialog
import app.model.DialogType
import androidx.compose.foundation.lazy.grid.LazyGridState

@Composable
fun PlacesScreen(lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current) {
    val viewModel = hiltViewModel<RoutePlacesViewModel>()
    PlacesContent(
        places = viewModel.results.collectAsStateWithLifecycle().placesOf(),
        showPermissionDialog = viewModel.showPermissionDialog.value,
        lazyGridState = viewModel.scrollState,
        selectPlace = viewModel::navigateToDetail,
        onRequestPermissionClosing = viewModel::refreshPermissions
    )

    // Keyed on the location flow itself, which never changes, so requestLocation runs once each
    // time the screen enters composition.
    LaunchedEffect(viewModel.location) {
        viewModel.requestLocation()
    }

    // Keyed on the owner, so a new owner first disposes the old effect through ObserverDisposable,
    // which removes the old observer, before an observer is added to the new lifecycle.
    // saveScrollState therefore runs on pause, stop and leaving composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                viewModel.saveScrollState()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(viewModel, lifecycleOwner, observer)
    }
}

@Composable
fun PlacesContent(
    places: List<Place>,
    showPermissionDialog: Boolean,
    lazyGridState: LazyGridState,
    selectPlace: (Int) -> Unit,
    onRequestPermissionClosing: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        PlaceGrid(places, selectPlace, lazyGridState)
        // Only onDialogClosing reaches the view model, where it refreshes permissions. The request
        // callbacks and the trailing content are empty.
        PermissionDialog(
            DialogType.Sorting,
            onRequestPermission = {},
            onRequestPermissionClosing = {},
            visible = showPermissionDialog,
            onDialogClosing = { onRequestPermissionClosing() },
        ) { }
    }
}

/**
 * Unwraps the collected State so that PlacesContent takes a plain list and not a State.
 */
private fun State<List<Place>>.placesOf(): List<Place> = value
