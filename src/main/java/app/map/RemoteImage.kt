package app.map

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest

/** A remote image (a paid tour's photo) loaded from [url], fading in when [crossfade] is set. */
@Composable
fun RemoteImage(url: String?, modifier: Modifier, contentScale: ContentScale, crossfade: Boolean) {
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(url).crossfade(crossfade).build(),
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale,
    )
}
