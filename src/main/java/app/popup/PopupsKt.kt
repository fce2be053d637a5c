/*
 * Draws the popup layer. It copies each request from the popup service into the main view model's
 * pending state. It shows the popups host once the guide is downloaded, and the onboarding screen
 * before that. On every composition it also draws a selection dialog from the pending request.
 */
package app.popup

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import app.download2.DownloadViewModel
import app.download2.OnboardingScreen
import app.main.LocalMainViewModel
import app.main.MainViewModel
import app.navigation2.PopupsHost
import app.aldelia.SelectionDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
@Suppress("ComplexMethod")
fun showPopups(vm: MainViewModel, savedInstanceState: Bundle?) {
    val mainViewModel = LocalMainViewModel.current
    // The constant key means collection starts once and runs until this composable leaves the
    // composition.
    LaunchedEffect(key1 = "popups") {
        mainViewModel.popupService.requestFlow
            .onEach { mainViewModel.pendingRequestState.value = it }
            .launchIn(this@LaunchedEffect)
    }
    when {
        vm.guideDownloaded.value -> {
            // The remembered controller is put into the view model, and any saved state is
            // restored into it before the host is shown.
            vm.navController.value = rememberNavController()
            savedInstanceState?.let { vm.navController.value!!.restoreState(it) }

            PopupsHost()
        }
        else -> OnboardingScreen(viewModel = hiltViewModel<DownloadViewModel>())
    }
    SelectionDialog(
        data = mainViewModel.pendingRequestState.value,
        mainViewModel::commonPopupConfirm,
        mainViewModel::commonPopupDismiss,
        mainViewModel::commonListItemClick,
    )
}
