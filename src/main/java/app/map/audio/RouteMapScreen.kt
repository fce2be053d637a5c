/*
 * Builds a map screen for audio places from a Hilt view model. MapAudioRoute obtains the view
 * model. MapAudioViewModelScreen reads its state, ties lifecycle events to map refresh and camera
 * saving, and binds each user action to a view model call. MapAudioScreen is stateless: it lays
 * out the map, two dialogs, a place card and a location button from the values and lambdas it
 * receives. State flows down as parameters and actions flow back up through the lambdas.
 */
package app.map.audio

import app.model.DialogType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.map.MapScreen as mapScreen
import app.model.Poi
import app.icons.AppIcon
import app.icons.IconRegistry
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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.theme.LocalDensity as LocalDimensions
import com.mapbox.maps.MapView
import app.aldelia.PermissionDialog
import app.aldelia.showActionDialog
import app.map.player.MapState
import app.guide.NavTarget
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.map.player.PlaceCard as drawPlaceCard
import app.model2.AudioZone as RouteSpeakerZone

/**
 * Children of the outer Box are stacked in order, so the place card and the location button are
 * drawn over the full-size map column.
 */
@Composable
fun MapAudioScreen(
    state: MapState,
    view: MapView?,
    audioZones: List<RouteSpeakerZone>,
    poi: Poi? = null,
    backgroundEnabled: Boolean,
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
    skip: () -> Unit,
    mapClick: () -> Unit,
    makeLike: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimensions = LocalDimensions.current

    Box(modifier) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            // The map's dark theme flag follows state.isPlaying, so it flips whenever playback
            // starts or stops. No pois or route are passed, point clicks are ignored, and a marker
            // click forwards only its poiId.
            mapScreen(
                isDarkTheme = state.isPlaying,
                pois = null,
                route = null,
                zones = audioZones,
                showAll = backgroundEnabled,
                selected = poi,
                onPointClick = { point, _ -> },
                focusCurrentLocationEnded = focusCurrentLocationEnded,
                markerClick = { markerClick(it.poiId) },
                mapClick = mapClick,
                view = view,
            )

            // The dialog's visibility comes from state.openDialog. Only the lambda that calls
            // onRequestPermissionClosing does anything; the other three passed lambdas are empty.
            PermissionDialog(
                DialogType.Orientation,
                {},
                {},
                state.openDialog,
                { onRequestPermissionClosing() },
                {}
            )

            // The confirmation dialog is shown from openAudioStopConfirmationDialog, and its two
            // callbacks go straight back to the caller.
            showActionDialog(
                state.openAudioStopConfirmationDialog,
                stopShowingAudioSwitchConfirmation,
                stopShowingAudioSwitchDismiss
            )
        }

        // Every value on the card comes from MapState, so the card redraws whenever the collected
        // state changes.
        drawPlaceCard(
            modifier = Modifier.align(Alignment.BottomCenter),
            card = state.selectedPlace,
            liked = state.liked,
            showSkip = state.showSkip,
            showBuildRoute = state.showBuildRoute,
            isPlaying = state.isPlaying,
            goToPlace = goToPlace,
            play = play,
            pause = pause,
            showRoute = showRoute,
            goToRoute = goToRoute,
            makeLike = makeLike,
            skip = skip,
        )

        // Round button that moves the camera to the user's current location
        Box(
            modifier = Modifier
                .padding(dimensions.paddingMedium)
                .alpha(0.8f)
                .background(Color.LightGray, CircleShape)
                .align(Alignment.CenterEnd)
                .clip(CircleShape)
                .clickable { flyToCurrentLocation() }
        ) {
            // The icon is a fixed 32.dp in black, whatever the theme, drawn on the translucent
            // light-gray circle.
            AppIcon(
                IconRegistry.currentLocation,
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(dimensions.paddingMedium),
                32.dp,
                Color.Black,
            )
        }
    }
}

@Composable
fun MapAudioRoute(
    modifier: Modifier = Modifier
) {
    // hiltViewModel returns the instance held by the current ViewModelStoreOwner, so
    // recompositions reuse the same view model.
    val viewModel: RouteMapViewModel = hiltViewModel()

    MapAudioViewModelScreen(
        viewModel = viewModel,
        modifier = modifier,
    )
}

@Composable
fun MapAudioViewModelScreen(
    viewModel: RouteMapViewModel,
    modifier: Modifier = Modifier,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // uiState stops updating in the background.
    val uiState by viewModel.getUiState().collectAsStateWithLifecycle()
    val view = viewModel.getMapView()
    // These three values are read through .value on each recomposition rather than collected like
    // uiState.
    val speakerZones = viewModel.getSpeakerZones().value
    val backgroundEnabled = viewModel.getBackgroundEnabled().value
    val selectedPlace = viewModel.getSelectedPoint().value

    // Keyed on lifecycleOwner, so a new owner disposes the old effect, removing its observer,
    // before registering a fresh one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START && viewModel.getMapView() != null) {
                // Each ON_START rebuilds the map features. The step is skipped until the view
                // model has a mapView.
                viewModel.refreshMapView(viewModel.getMapView())
            }
            // ON_PAUSE and ON_STOP both save, so leaving the screen normally saves the camera
            // twice. Both are skipped while there is no mapView.
            if ((event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) && viewModel.getMapView() != null) {
                viewModel.saveCameraState()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        // Disposal saves the camera without checking getMapView, and does so before the observer
        // is removed.
        onDispose {
            viewModel.saveCameraState()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Most actions are method references on the view model, and the rest are small lambdas.
    MapAudioScreen(
        state = uiState,
        view = view,
        audioZones = speakerZones,
        backgroundEnabled = backgroundEnabled,
        poi = selectedPlace,
        modifier = modifier,
        onRequestPermissionClosing = {
            viewModel.requestLocationPermission()
        },
        flyToCurrentLocation = viewModel::enableLocationTracking,
        play = viewModel::playAudioOnMap,
        pause = viewModel::pauseAudio,
        focusCurrentLocationEnded = viewModel::onMapClosed,
        markerClick = viewModel::onPlaceFeatureClicked,
        showRoute = viewModel::showDirectionsForSelectedPlace,
        goToRoute = { viewModel.getNavigator().navigateTo("${NavTarget.RouteDetailsTarget.label}/$it") },
        goToPlace = viewModel::openSelectedPlace,
        stopShowingAudioSwitchConfirmation = viewModel::confirmPlaceSwitch,
        stopShowingAudioSwitchDismiss = viewModel::dismissPlaceSwitch,
        skip = { viewModel.viewModelScope.launch { viewModel.getBackgroundManager().skip() } },
        mapClick = viewModel::onEmptyMapClicked,
        makeLike = viewModel::onLikeClicked,
    )
}
