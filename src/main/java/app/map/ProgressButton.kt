package app.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.LocalDensity
import kotlin.math.roundToInt

/**
 * A button that displays the progress of an action behind its text.
 *
 * @param progressText the text to display while the action is running
 * @param progress the amount of the action completed over the whole progress. decimal ranging 0-1
 * @param enabled whether the button can be clicked; while true and no progress has been made, [text] is shown.
 */
@Composable
fun ProgressButton(
    text: String,
    progressText: String,
    progress: Float,
    enabled: Boolean = true,
    buttonClicked: () -> Unit,
    modifier: Modifier,
) {
    val appDimens = LocalDensity.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(0.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Zero content padding lets the indicator reach the button edges.
        Button(
            onClick = buttonClicked,
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(
                    horizontal = 50.dp,
                    vertical = appDimens.paddingMedium
                )
                .alpha(0.96f),
            enabled = enabled,
            shape = RoundedCornerShape(appDimens.paddingLarge),
            colors = ButtonDefaults.buttonColors(
                disabledBackgroundColor = MaterialTheme.colors.primary.copy( alpha = 0.8f),
                backgroundColor = MaterialTheme.colors.primary
            ),
            contentPadding = PaddingValues(0.dp)
        ) {

            Box( contentAlignment = Alignment.Center ){
                // Drawn first in the Box so the text stays on top. The transparent track tints
                // only the completed part, clipped to the button's own corner radius.
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(appDimens.paddingLarge)),
                    color = Color.White.copy( alpha = 0.18f),
                    backgroundColor = Color.Transparent
                )
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .align(Alignment.Center),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Shows progressText once progress rises above 0 or enabled is false.
                    // Text is kept only while progress is 0 or below and enabled is true.
                    Text( text = if (progress <= 0f && enabled) { text } else{ progressText },
                        color = Color.White,
                        textAlign = TextAlign.Center,
                    )
                    // Uses exactly the opposite condition of the label choice above, so the
                    // percentage always appears together with progressText.
                    if ( progress > 0f || !enabled ) {
                        Spacer(Modifier.width(6.dp))
                        // The percentage is rounded, e.g. 0.456 shows "46%". The fixed 43.dp width
                        // keeps the row from shifting as the digit count changes.
                        Text( text = "${(progress * 100).roundToInt()}%",
                            modifier = Modifier.width(43.dp),
                            color = Color.White,
                        )
                    }
                }
            }
        }
    }
}
