package app.download.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun AnimatedPermissionPopup(
    resourceId: Int,
    reload: Boolean = false,
    isNetworkOn: Boolean,
    modifier: Modifier
) {
    // Turns true after the first composition, so the popup appears with its animation
    val isFirstPassDone = remember { mutableStateOf(false) }

    // Shown once the first pass is done and the internet is on
    val isVisible = isFirstPassDone.value && isNetworkOn

    // The opening animation, with a little bounce (spring)
    val enterTransition = slideInVertically(
        spring(
            dampingRatio = 0.4f,
            stiffness = 200f
        ),
        { it }
    )

    // The closing animation (tween)
    val exitTransition = slideOutVertically(
        tween(durationMillis = 150, easing = LinearEasing),
        { it }
    )

    // Shown only after that first pass and while the network is on. Losing the network plays the
    // exit animation.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier.fillMaxWidth(),
        enter = enterTransition,
        exit = exitTransition
    ) {
        PermissionSection(resourceId, reload, modifier)
    }

    // Keyed on the flag, so it flips to true once after the first composition. The popup therefore
    // starts hidden and then animates in, rather than appearing already visible.
    LaunchedEffect(isFirstPassDone.value) {
        isFirstPassDone.value = true
    }
}
