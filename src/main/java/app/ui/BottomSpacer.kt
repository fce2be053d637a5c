package app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Empty room at the end of a scrolling page, so its last line is not hidden behind the bottom bar.
 */
@Composable
fun BottomSpacer() {
    Spacer(Modifier.fillMaxWidth().height(80.dp))
}
