/*
 * Draws one row with a play/pause icon and a progress track for a single audio file, both driven
 * by AudioPlayerViewModel's uiState. The view model learns which file is shown through a
 * LaunchedEffect. Taps call its suspending playPlace on a coroutine tied to the composition.
 */
package dradezo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.icons.AppIcon
import app.icons.IconRegistry
import kotlinx.coroutines.launch

/**
 * The audio player of a guide, route or place page: a play/pause button for [audioFileId] and its
 * progress on the seek bar track.
 */
@Composable
fun AudioPlayer(audioFileId: Int, modifier: Modifier = Modifier) {
    val viewModel: AudioPlayerViewModel = hiltViewModel()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // This scope ends when the composable leaves the composition, so a playPlace still running at
    // that point is cancelled.
    val scope = rememberCoroutineScope()
    // Keyed on audioFileId, so showing another file runs it again and the view model then resets
    // the slider on updates for the old file.
    LaunchedEffect(audioFileId) { viewModel.onCurrentPlaceChanged(audioFileId) }
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        AppIcon(
            if (state.playing) IconRegistry.getPauseIcon() else IconRegistry.getPlayIcon(),
            Modifier.padding(end = 8.dp).clickable { scope.launch { viewModel.playPlace(audioFileId) } },
            36.dp,
            MaterialTheme.colorScheme.primary,
        )
        // Shows state.progress, in the range 0..1, across the width that remains after the icon.
        SliderComposables.sliderOverlay(
            Modifier.weight(1f).height(24.dp),
            state.progress,
            remember { MutableInteractionSource() },
            emptyList(),
            false,
        )
    }
}
