/*
 * Shows one of four dialog forms for a nullable PopupData, picked in a fixed priority: a spinner
 * when isProgress is set, a tappable list when items is non-empty, a single-button confirm when
 * disagreeLabel is blank, and otherwise a two-button confirm. Null data composes nothing, so a
 * caller hides the dialog by passing null. In the confirm forms, onConfirm and onDismiss are
 * started as coroutines in a remembered scope, while list taps and the spinner's dismiss call
 * their callbacks directly.
 */
package app.aldelia

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.dialog.ConfirmDialog
import app.dialog.ConfirmDialogContent
import app.guide.PopupData
import app.theme.LocalDensity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Branch order decides the form: data with isProgress true and non-empty items shows only the
 * spinner, and a list dialog ignores agreeLabel, disagreeLabel, title and content.
 */
@Composable
fun SelectionDialog(data: PopupData?, onConfirm: () -> Unit, onDismiss: () -> Unit, onListItemClick: (Int) -> Unit) {
    val dimens = LocalDensity.current
    // Remembered across recompositions and cancelled when SelectionDialog leaves the composition,
    // which also cancels callback coroutines launched from it.
    val scope: CoroutineScope = rememberCoroutineScope()
    if (data != null) {
        if (data.isProgress) {
            // usePlatformDefaultWidth = false drops the platform dialog width, so the surface
            // spans the window minus its 50dp side padding.
            Dialog(onDismissRequest = { onDismiss() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                // animateContentSize animates height changes, such as when a longer content string
                // wraps onto more lines.
                Surface(modifier = Modifier.padding(start = 50.dp, top = 5.dp, end = 50.dp, bottom = 0.dp).wrapContentHeight().animateContentSize(), elevation = 8.dp) {
                    Row(modifier = Modifier.background(MaterialTheme.colors.background).padding(dimens.paddingSmall), verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.padding(start = dimens.paddingMedium), color = MaterialTheme.colors.primary)
                        Text(
                            text = data.content,
                            modifier = Modifier.padding(start = 12.dp, top = 10.dp).fillMaxWidth(),
                            color = MaterialTheme.colors.onBackground,
                            style = MaterialTheme.typography.body1
                        )
                    }
                }
            }
        } else if (data.items.isNotEmpty()) {
            // List dialog: one text button per item
            ConfirmDialogContent(
                title = "",
                text = "",
                onConfirm = {
                    scope.launch {
                        onConfirm()
                    }
                },
                onDismiss = onDismiss,
                hideButtons = true,
                content = {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        // Each button passes its zero-based position. For items ["A", "B"],
                        // tapping B calls onListItemClick(1).
                        data.items.indices.forEach { i ->
                            TextButton(onClick = {
                                onListItemClick(i)
                            }) {
                                Text(
                                    text = data.items[i],
                                    modifier = Modifier.padding(dimens.paddingMedium).fillMaxWidth(),
                                    color = MaterialTheme.colors.onSurface,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            )
        } else if (data.disagreeLabel.isBlank()) {
            // Blank also covers whitespace-only labels; only agreeLabel is passed, as
            // buttonText.
            ConfirmDialogContent(data.title, data.content, onConfirm = { scope.launch {
                // This form gets no onDismiss, so the caller's dismiss callback is not passed
                // along here.
                onConfirm() }
            }, buttonText = data.agreeLabel)
        } else
            ConfirmDialog(data.title, data.content, data.agreeLabel, data.disagreeLabel, data.icon, data.widthEqual,
                onDismiss = {
                    scope.launch {
                        // data.icon and data.widthEqual are used only by this two-button form.
                        // Both callbacks go through the scope, like the single-button confirm.
                        onDismiss()
                    }
                }, onConfirm = {
                    scope.launch {
                        onConfirm()
                    }
                })
    }
}
