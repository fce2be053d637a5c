package app.download.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.map.ProgressButton
import J.n0_2
import L3.StringKeys

@Composable
fun PermissionSection(
    resource_id: Int,
    reload: Boolean = false,
    modifier: Modifier
) {
    val guideIDViewModel: GuideLoader = hiltViewModel()

    // Keyed on resource_id only, so a change to reload alone does not load again.
    LaunchedEffect(resource_id) {
        guideIDViewModel.setResourceAndLoad(resource_id, reload)
    }

    DownloadSection(
        state = guideIDViewModel.stateHolder,
        downloadClicked = {
            guideIDViewModel.openPermissionPopupOrLoadGuide()
        },
        modifier = modifier
    )

    RationaleDialog(
        onDismiss = guideIDViewModel::dismissRequestNotificationPermissionDialog,
        onOpenSettings = { guideIDViewModel.dismissRequestNotificationPermissionDialog() },
        showWhenDeniedState = guideIDViewModel.stateHolder.isEnabled,
        onRationaleReply = { guideIDViewModel.reloadGuide(it) }
    )
}

@Composable
fun DownloadSection(
    state: DownloadStatus,
    downloadClicked: () -> Unit,
    modifier: Modifier
) {
    // Eases between progress updates instead of jumping to each new value.
    val progress = animateFloatAsState(
        targetValue = state.progress,
        animationSpec = n0_2.a.a()
    ).value
    // Disabled while isLoading, so clicks do nothing until the current load ends.
    ProgressButton(
        text = state.message,
        progress = progress,
        enabled = !state.isLoading,
        loadingText = "${stringResource(StringKeys.loading)}...",
        clickListener = downloadClicked,
        modifier = modifier
    )
}
