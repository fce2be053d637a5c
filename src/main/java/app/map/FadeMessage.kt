/*
 * Shows a full-width button holding a text label followed by optional extra content, which slides
 * up from below with a springy bounce and slides back down in 150 ms. The remembered isVisible
 * flag starts false and is only set true by a LaunchedEffect after the first composition, so a
 * message passed visible = true on entry still animates in rather than appearing already shown.
 */
package app.map

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import app.theme.LocalDensity

/**
 * @param visible is the ui visible? if true, the ui will show
 */
@Composable
fun FadeMessage(
    text: String,
    visible: Boolean,
    modifier: Modifier,
    content: @Composable () -> Unit = { },
    onClick: () -> Unit = { }
) {
    // Supplies the paddingMedium and paddingSmallerLarge sizes used below.
    val appDimens = LocalDensity.current
    // Remembered, so once set true it stays true across recompositions and only resets if
    // FadeMessage leaves the composition.
    var isVisible by remember { mutableStateOf( false ) }
    // only shown once the message has entered the composition
    val showMessage = isVisible && visible

    // Both offset lambdas return the full content height, so the button starts one full height
    // below its place and leaves the same way.
    AnimatedVisibility(
        visible = showMessage,
        modifier = modifier.fillMaxWidth(),
        enter =
            slideInVertically(
                animationSpec = spring(
                    dampingRatio = 0.4f,
                    stiffness = 200f
            ) ) { it },
        exit =
            slideOutVertically(
                animationSpec = tween(
                    durationMillis = 150,
                    delayMillis = 0,
                    easing = FastOutSlowInEasing
            ) ) { it }
    ) {
        // Padding comes after the 60dp height, so the drawn button is 60dp minus twice
        // paddingMedium tall and 60dp narrower than the width.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(
                    horizontal = 30.dp,
                    vertical = appDimens.paddingMedium
                )
                .alpha(0.96f)
                .clickable( onClick = { } ),
            shape = RoundedCornerShape( appDimens.paddingSmallerLarge ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.colors.primary
            )
        ){
            Text(
                text = text
            )
            // Button content is laid out in a row, so content sits to the right of the text.
            content()
        }
    }
    // Keyed on isVisible, this runs again after the flip, but reassigning true changes nothing
    // further.
    LaunchedEffect(isVisible) {
        isVisible = true // reveal the message after the first composition
    }
}
