package app.aldelia

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.dialog.alertDialogImpl
import app.icons.FaIconType
import app.icons.IconRegistry

/**
 * progress is the fill fraction of a determinate bar, from 0f to 1f. Empty labels and no-op
 * callbacks leave no actions; cancelable defaults to false.
 */
@Composable
fun MessageDialog(title: String, description: String, progress: Float, cancelable : Boolean = false, options: FaIconType = IconRegistry.defaultIcon()) {
    alertDialogImpl(
        title, description,
        "", "",
        options,
        {}, {},
        content = {
            LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth().padding(10.dp))
        },
        hideButtons =  true,
        dismissOnBackPress = cancelable,
        dismissOnClickOutside = cancelable,
        fullScreen = false
    )
}
