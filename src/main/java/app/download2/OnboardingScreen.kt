package app.download2

import androidx.compose.runtime.Composable

/**
 * Screen composable that renders the view model's onboarding items and loading state.
 */
@Composable
fun OnboardingScreen(viewModel: DownloadViewModel) {
    // Passes the view model's items and load state straight to the pager.
    PagerScreen(viewModel.items, viewModel.loadState)
}
