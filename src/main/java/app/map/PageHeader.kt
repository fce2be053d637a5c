package app.map

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.theme.LocalDensity
import dradezo.AudioPlayer

/**
 * The head of a guide or route page under its photos: the audio player of [audioFileId] (the
 * audio file id, none when null), the [description] and [content]; [padding] is kept free below,
 * so the bottom overlay of the page does not cover the text.
 */
@Composable
fun PageHeader(
    audioFileId: Int?,
    description: String?,
    padding: Dp,
    content: @Composable () -> Unit = {},
) {
    val dims = LocalDensity.current
    Column(Modifier.fillMaxWidth().padding(horizontal = dims.paddingExtraMedium, vertical = dims.paddingMedium)) {
        if (audioFileId != null) {
            AudioPlayer(audioFileId, Modifier.fillMaxWidth().padding(bottom = dims.paddingMedium))
        }
        if (!description.isNullOrEmpty()) {
            Text(description, color = MaterialTheme.colorScheme.onBackground)
        }
        content()
        Spacer(Modifier.height(padding))
    }
}
