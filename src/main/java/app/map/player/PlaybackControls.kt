/*
 * Draws the map's playback bar as a row of round, primary-coloured buttons: an optional route
 * button, an optional skip button, and either play or pause. ActionIcon makes the larger 60 dp
 * circle used for play and pause, and ActionIconButton makes the smaller 44 dp high button. The
 * caller owns the playback state, so the row only reflects the flags it is passed and forwards
 * taps to the given callbacks. Spacing comes from the theme's LocalDensity values.
 */
package app.map.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import app.icons.FaIconType
import app.icons.AppIcon as Icon
import app.icons.IconRegistry
import app.theme.LocalDensity

@Composable
fun ActionIcon(
    icon: FaIconType,
    action: () -> Unit,
    modifier: Modifier
) {
    val dimensions = LocalDensity.current
    // Background is drawn before clip, and clip comes before clickable, so the click ripple stays
    // inside the circle.
    Box(
        modifier = modifier
            .width(60.dp)
            .height(60.dp)
            .alpha(0.9f)
            .background(MaterialTheme.colorScheme.primary, CircleShape)
            .clip(CircleShape)
            .clickable { action() }
    ) {
        Icon(
            icon = icon,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(dimensions.paddingMedium),
            size = 36.dp,
            tint = Color.White
        )
    }
}

@Composable
fun ActionIconButton(
    modifier: Modifier,
    icon: FaIconType,
    action: () -> Unit,
    padding: Dp? = null,
) {
    val dimensions = LocalDensity.current
    // Padding comes first, so it acts as an outer margin outside the coloured circle and outside
    // the clickable area.
    var modifier1 = modifier
        .padding(dimensions.paddingMedium)
        .alpha(0.9f)
        .background(MaterialTheme.colorScheme.primary, CircleShape)
        .height(44.dp)
        .clip(CircleShape)
        .clickable { action() }
    // When given, this value sets the button's width
    if (padding != null) {
        // Width is appended last; the route button passes 44.dp to make a 44 by 44 circle, while a
        // button given no width is sized by its icon and padding.
        modifier1 = modifier1.width(padding)
    }
    Box(
        modifier = modifier1
    ) {
        Icon(
            icon = icon,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(dimensions.paddingMedium),
            size = 24.dp,
            tint = Color.White
        )
    }
}

@Composable
fun PlaybackControls(
    modifier: Modifier,
    isPlaying: Boolean,
    showPlayPause: Boolean,
    showSkip: Boolean,
    showBuildRoute: Boolean,
    play: () -> Unit,
    pause: () -> Unit,
    showRoute: () -> Unit,
    skip: () -> Unit,
) {
    val dimensions = LocalDensity.current

    // SpaceBetween spreads the visible children across the row, and each child centres itself
    // vertically within the fixed 80 dp height.
    Row(
        modifier = modifier
            .height(80.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        if (showBuildRoute) {
            ActionIconButton(
                modifier = Modifier.align(Alignment.CenterVertically),
                icon = IconRegistry.getRouteIcon(),
                action = showRoute,
                padding = 44.dp
            )
        }

        if (showSkip)
            ActionIconButton(Modifier.align(Alignment.CenterVertically), IconRegistry.getSkipIcon(),
                skip)

        if (showPlayPause) {
            // The gap goes in only together with play or pause, so no stray space is left when
            // they are hidden.
            Spacer(Modifier.width(dimensions.paddingMedium))

            // Exactly one of the two buttons shows: play while stopped and pause while playing.
            if (!isPlaying)
                ActionIcon(IconRegistry.getPlayIcon(), play, Modifier.align(Alignment.CenterVertically))
            else
                ActionIcon(IconRegistry.getPauseIcon(), pause, Modifier.align(Alignment.CenterVertically))
        }

        // Added whatever the flags are, so the row always ends with this spacer.
        Spacer(Modifier.width(dimensions.paddingMedium))
    }
}
