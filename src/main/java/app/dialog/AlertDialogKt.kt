/*
 * Builds a modal alert dialog in Compose. alertDialogImpl opens a platform Dialog whose back-press
 * and outside-click dismissal are off by default, then hands the whole body to alertDialogLayout.
 * The layout stacks an optional icon, a title and description, optional caller content and a
 * button bar inside one scrollable rounded surface. onDismiss reaches both the dialog's dismiss
 * request and the negative button, while onConfirm is wired only to the positive button.
 */
package app.dialog

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.icons.AppIcon
import app.icons.FaIconType

/**
 * The color defaults read MaterialTheme at composition, so an unspecified dialog follows the
 * current theme's surface and onSurface colors.
 */
@Composable
fun alertDialogImpl(
    title: String,
    description: String,
    positiveActionText: String,
    negativeActionText: String,
    icon: FaIconType,
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit,
    centerDescription: Boolean = true,
    centerTitle: Boolean = true,
    hideButtons: Boolean = false,
    containerColor: Color = MaterialTheme.colors.surface,
    contentColor: Color = MaterialTheme.colors.onSurface,
    fillDismissButton: Boolean = true,
    hideIcon: Boolean = false,
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = false,
    fullScreen: Boolean,
    content: (@Composable () -> Unit)? = null,
) {
    // remember(onDismiss) keeps the same wrapper lambda across recompositions until a different
    // onDismiss is passed. usePlatformDefaultWidth = false drops the platform width cap, so the
    // surface's 24dp side padding sets the width instead.
    Dialog(
        onDismissRequest = remember(onDismiss) { { onDismiss() } },
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false
        )
    ) {
        // A bare Modifier is passed, so the layout's inner Column gets only its background and no
        // extra sizing from here.
        alertDialogLayout(
            title = title,
            description = description,
            positiveActionText = positiveActionText,
            negativeActionText = negativeActionText,
            icon = icon,
            onDismiss = onDismiss,
            onConfirm = onConfirm,
            modifier = Modifier,
            centerDescription = centerDescription,
            centerTitle = centerTitle,
            hideButtons = hideButtons,
            containerColor = containerColor,
            contentColor = contentColor,
            content = content,
            fillDismissButton = fillDismissButton,
            hideIcon = hideIcon,
            fullScreen = fullScreen
        )
    }
}

/**
 * The modifier parameter is applied to the inner Column, not to the Surface, so callers cannot
 * change the outer padding or the scrolling through it.
 */
@Composable
fun alertDialogLayout(
    title: String,
    description: String,
    positiveActionText: String,
    negativeActionText: String,
    icon: FaIconType,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    centerDescription: Boolean,
    centerTitle: Boolean,
    hideButtons: Boolean = false,
    containerColor: Color,
    contentColor: Color,
    content: (@Composable () -> Unit)? = null,
    fillDismissButton: Boolean,
    hideIcon: Boolean,
    fullScreen:Boolean
) {
    val shape = RoundedCornerShape(10.dp)
    // Modifier order matters here: the padding sits outside the surface, animateContentSize
    // animates height changes such as content appearing, and verticalScroll lets tall content
    // scroll instead of being clipped.
    Surface(
        modifier = Modifier
            .padding(start = 24.dp, top = 5.dp, end = 24.dp, bottom = 0.dp)
            .wrapContentHeight()
            .animateContentSize()
            .verticalScroll(state = rememberScrollState()),

        shape = shape,

        // Color of the background of the dialog
        color = containerColor,
        // Elevation of the surface
        elevation = 8.dp
    ) {
        // The column paints containerColor again, so the area under the children matches the
        // surface color.
        Column(modifier = modifier.background(containerColor)) {
            // When shown, the icon is a centered 56dp square with 24dp above it, tinted with the
            // theme primary.
            if (!hideIcon) {
                AppIcon(
                    icon = icon,
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .height(56.dp)
                        .align(Alignment.CenterHorizontally)
                        .size(56.dp)
                        .fillMaxWidth(),
                    size = 56.dp,
                    tint = MaterialTheme.colors.primary,
                )
            }
            // Blank strings, including whitespace-only ones, count as absent. If both are blank
            // the padded block is skipped entirely, which also drops its 16dp bottom padding.
            if (title.isNotBlank() || description.isNotBlank()) {
                Column(modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)) {
                    if (title.isNotBlank()) {
                        // The title gets 2 lines only when both title and description are
                        // centered. For example, centerTitle = true with centerDescription = false
                        // allows 5 lines, and any longer text ends in an ellipsis.
                        Text(
                            text = title,
                            color = contentColor,
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .fillMaxWidth(),
                            textAlign = if (centerTitle) TextAlign.Center else TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = if (centerTitle && centerDescription) 2 else 5,
                            style = MaterialTheme.typography.h5
                        )
                    }

                    if (description.isNotBlank()) {
                        // A centered description is inset 12dp on each side. It has no maxLines,
                        // so a long description relies on the surface scroll.
                        Text(
                            text = description,
                            modifier = Modifier
                                .padding(
                                    start = if (centerDescription) 12.dp else 0.dp,
                                    top = 10.dp,
                                    end = if (centerDescription) 12.dp else 0.dp
                                )
                                .fillMaxWidth(),
                            color = contentColor,
                            textAlign = if (centerDescription) TextAlign.Center else TextAlign.Start,
                            style = MaterialTheme.typography.body2
                        )
                    }
                }
            }
            // Caller content is placed between the text block and the button bar.
            if (content != null) {
                content()
            }

            if (!hideButtons) {
                // In dark theme (the dark palette of ThemedSurface) the bar uses full primary. In
                // other modes it uses primary at 70% alpha.
                val background =
                    if(!MaterialTheme.colors.isLight) MaterialTheme.colors.primary else MaterialTheme.colors.primary.copy(alpha = 0.7f)
                // The bar spans the full width with 10dp of space above it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                        .background(background)
                ) {

                    // This uses isNotEmpty rather than isNotBlank, so an empty string hides the
                    // dismiss button but a whitespace-only string still shows it. With
                    // fillDismissButton both buttons take weight 1f and split the row evenly.
                    // Otherwise the dismiss button keeps its wrapped width and the confirm button
                    // fills the rest.
                    if (negativeActionText.isNotEmpty()) {
                        TextButton(
                            onClick = { onDismiss() },
                            modifier = if (fillDismissButton) Modifier
                                .wrapContentWidth()
                                .weight(1f) else Modifier.wrapContentWidth()
                        ) {
                            // onPrimary at 60% alpha with medium weight makes dismiss read as the
                            // secondary action.
                            Text(
                                text = negativeActionText,
                                modifier = Modifier.padding(top = 5.dp, bottom = 5.dp),
                                color = MaterialTheme
                                    .colors
                                    .onPrimary
                                    .copy(alpha = 0.6f),
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                    // The confirm button is present whenever the bar is shown, even if
                    // positiveActionText is empty.
                    TextButton(
                        onClick = { onConfirm() },
                        modifier = Modifier.weight(1f)
                    ) {
                        // Full onPrimary in bold marks this as the primary action against the
                        // tinted bar.
                        Text(
                            text = positiveActionText,
                            modifier = Modifier.padding(top = 5.dp, bottom = 5.dp),
                            color = MaterialTheme
                                .colors
                                .onPrimary,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
