/*
 * Shows a download button driven by a GuideLoader view model from Hilt, and loads the guide
 * whenever resourceId changes. PermissionSection wires the loader's stateHolder into
 * DownloadSection. A click asks for notification permission rather than starting work directly.
 * The permission dialog sends dismiss and confirm to dismissLoading, and a granted permission to
 * reloadGuide.
 */
package app.download.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import NotificationPermissionDialog
import androidx.compose.material.ProgressIndicatorDefaults
import app.map.ProgressButton
import app.strings.StringKeys

@Composable
fun PermissionSection(
    resourceId: Int,
    reload: Boolean = false,
    modifier: Modifier
) {
    // hiltViewModel keeps the same loader instance across recompositions within its owner, so the
    // loader's state outlives each recomposition.
    val guideLoader: GuideLoader = hiltViewModel()

    // Keyed on resourceId only, so a change to reload alone does not load again.
    LaunchedEffect(resourceId) {
        guideLoader.setResourceAndLoad(resourceId, reload)
    }

    DownloadSection(
        state = guideLoader.stateHolder,
        downloadClicked = {
            guideLoader.requestNotificationPermission()
        },
        modifier = modifier
    )

    // showRationale follows the holder's isEnabled flag, so whatever the loader writes to
    // isEnabled decides whether the rationale is shown.
    NotificationPermissionDialog(
        onDismiss = guideLoader::dismissLoading,
        onConfirm = { guideLoader.dismissLoading() },
        showRationale = guideLoader.stateHolder.isEnabled,
        onPermissionGranted = { guideLoader.reloadGuide(it) }
    )
}

@Composable
fun DownloadSection(
    state: DownloadButtonState,
    downloadClicked: () -> Unit,
    modifier: Modifier
) {
    // The bar glides toward state.progress instead of jumping, for example easing from 0.2 to 0.6
    // when the loader reports the new value.
    val progress = animateFloatAsState(
        targetValue = state.progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec
    ).value
    // The button is disabled while isLoading is true, which blocks repeat clicks during a load.
    ProgressButton(
        text = state.message,
        progress = progress,
        enabled = !state.isLoading,
        progressText = "${stringResource(StringKeys.loading)}...",
        buttonClicked = downloadClicked,
        modifier = modifier
    )
}
