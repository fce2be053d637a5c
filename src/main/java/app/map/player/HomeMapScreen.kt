/*
 * Builds the map screen, with the map, the orientation permission dialog, the audio switch dialog,
 * a place card and a current-location button, and wires each user action to MapScreenViewModel.
 * MapRoute gets the view model from Hilt, and MapScreenForViewModel links it to the stateless
 * mapContent layout. While composed, a lifecycle observer re-applies the map on start and saves
 * the camera on pause and stop. The returned handle saves the camera once more and removes the
 * observer on dispose.
 */
package app.map.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.hilt.navigation.compose.hiltViewModel
import app.aldelia.showActionDialog as AudioSwitchDialog
import app.aldelia.PermissionDialog as PermissionRequestDialog
import app.map.MapScreen as mapScreen
import app.model.Poi
import app.guide.NavTarget
import app.model.DialogType as PermissionKind
import app.theme.LocalDensity as LocalAppDimensions
import app.icons.AppIcon
import app.icons.IconRegistry as AppIcons
import com.mapbox.maps.MapView

/**
 * Closing the orientation permission dialog, after either answer, blocks it so that it is not
 * shown again.
 */
private fun dismissPermissionRequest(viewModel: MapScreenViewModel) {
    // Both closing paths of the orientation dialog end here, so closing it calls the view model's
    // location permission request.
    viewModel.requestLocationPermission()
}

/**
 * Passed as the map click handler, so taps on the map itself change nothing on this screen.
 */
private fun ignoreMapClick() {
}

/**
 * The returned handle must be disposed, or the observer stays registered on the owner's lifecycle.
 */
private fun observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    viewModel: MapScreenViewModel
): LifecycleObserverHandle {
    // Each event is forwarded together with the view model, so the observer holds no state of its
    // own.
    val observer = LifecycleEventObserver { owner, event ->
        onLifecycleEvent(viewModel, owner, event)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // The handle keeps the owner and the observer it needs for removal.
    return LifecycleObserverHandle(viewModel, lifecycleOwner, observer)
}

/**
 * ON_START re-applies the map features, but only once a map view exists.
 * ON_PAUSE and ON_STOP both save the camera, so leaving the screen saves it twice; saving again
 * only repeats the same state.
 */
private fun onLifecycleEvent(
    viewModel: MapScreenViewModel,
    lifecycleOwner: LifecycleOwner,
    event: Lifecycle.Event
) {
    // Before a map view has been created, start events are ignored.
    if (event == Lifecycle.Event.ON_START && viewModel.getMapView() != null) {
        viewModel.refreshMapView(viewModel.getMapView())
    }

    if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
        if (viewModel.getMapView() != null) {
            viewModel.saveCameraState()
        }
    }
}

/**
 * Stateless layout: every flag comes from state and every action is a callback, so it holds no
 * view model reference.
 */
@Composable
fun mapContent(
    state: MapState,
    poi: Poi?,
    onRequestPermissionClosing: () -> Unit,
    flyToCurrentLocation: () -> Unit,
    focusCurrentLocationEnded: () -> Unit,
    markerClick: (Int) -> Unit,
    play: () -> Unit,
    pause: () -> Unit,
    showRoute: () -> Unit,
    goToRoute: (Int) -> Unit,
    goToPlace: () -> Unit,
    stopShowingAudioSwitchConfirmation: () -> Unit,
    stopShowingAudioSwitchDismiss: () -> Unit,
    mapClick: () -> Unit,
    makeLike: () -> Unit,
    modifier: Modifier = Modifier,
    view: MapView? = null
) {
    val dimensions = LocalAppDimensions.current

    Box(modifier) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Marker clicks report only the marker's poiId, and point clicks are swallowed by an
            // empty lambda.
            mapScreen(
                state.isPlaying,
                null,
                null,
                selected = poi,
                onPointClick = { _, _ -> },
                focusCurrentLocationEnded = focusCurrentLocationEnded,
                markerClick = { markerClick(it.poiId) },
                mapClick = mapClick,
                view = view
            )
            // Its visibility follows state.openDialog, and only the fifth callback does anything:
            // it forwards to onRequestPermissionClosing. The other callbacks are empty.
            PermissionRequestDialog(
                PermissionKind.Orientation,
                {},
                {},
                state.openDialog,
                { onRequestPermissionClosing() },
                {}
            )
            // Driven by the audio stop confirmation flag, with the place switch confirm and
            // dismiss callbacks.
            AudioSwitchDialog(
                state.openAudioStopConfirmationDialog,
                stopShowingAudioSwitchConfirmation,
                stopShowingAudioSwitchDismiss
            )
        }
        // Placed after the Column in the Box, so it draws above the map, anchored at the bottom
        // center.
        PlaceCard(
            Modifier.align(Alignment.BottomCenter),
            state.selectedPlace,
            state.isPlaying,
            state.showBuildRoute,
            state.liked,
            goToPlace = goToPlace,
            play = play,
            pause = pause,
            showRoute = showRoute,
            goToRoute = goToRoute,
            makeLike = makeLike
        )
        // Round button that moves the camera to the current location
        Box(
            modifier = Modifier
                .padding(dimensions.paddingSmall)
                .alpha(0.8f)
                .background(Color.LightGray, CircleShape)
                .align(Alignment.CenterEnd)
                .clip(CircleShape)
                .clickable { flyToCurrentLocation() }
        ) {
            // The icon is 32 dp and black, padded inside the grey circle.
            AppIcon(
                AppIcons.currentLocation,
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(dimensions.paddingSmall),
                32.dp,
                Color.Black
            )
        }
    }
}

/**
 * MapScreenForViewModel takes the view model as a parameter, so it can also be called with one not
 * obtained from Hilt.
 */
@Composable
fun MapRoute(modifier: Modifier = Modifier) {
    val viewModel: MapScreenViewModel = hiltViewModel()
    MapScreenForViewModel(viewModel = viewModel, modifier = modifier)
}

@Composable
fun MapScreenForViewModel(
    viewModel: MapScreenViewModel,
    modifier: Modifier = Modifier,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    // Keyed on the owner: if the owner changes, the old handle is disposed (camera saved, observer
    // removed) before a new observer is added.
    DisposableEffect(lifecycleOwner) {
        val observer = observeLifecycle(lifecycleOwner, viewModel)

        onDispose {
            observer.dispose()
        }
    }

    // Collection pauses while the lifecycle is below STARTED, so state shows the last value until
    // the screen starts again.
    val state by viewModel.mapState.collectAsStateWithLifecycle()
    // Read directly during composition, not through the collected state.
    val poi = viewModel.getSelectedPoint().value
    val view = viewModel.getMapView()

    // Arguments are positional, so their order must match the mapContent parameters. For example,
    // goToRoute with id 7 navigates to the route details label followed by "/7".
    mapContent(
        state,
        poi,
        { dismissPermissionRequest(viewModel) },
        viewModel::enableLocationTracking,
        viewModel::onMapClosed,
        viewModel::onPlaceFeatureClicked,
        viewModel::playAudioOnMap,
        viewModel::pauseAudio,
        viewModel::showDirectionsForSelectedPlace,
        { viewModel.getNavigator().navigateTo("${NavTarget.RouteDetailsTarget.label}/$it") },
        viewModel::openSelectedPlace,
        viewModel::confirmPlaceSwitch,
        viewModel::dismissPlaceSwitch,
        { ignoreMapClick() },
        viewModel::onLikeClicked,
        modifier,
        view
    )
}
