package app.map

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * The image of a place from its local file [path] (or URL), cropped to fill the space it is given.
 */
@Composable
fun PlaceImage(path: String?, modifier: Modifier = Modifier) {
    AsyncImage(
        model = path,
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}
