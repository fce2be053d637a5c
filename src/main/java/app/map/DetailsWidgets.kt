package app.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.theme.LocalDensity
import coil.compose.AsyncImage
import java.io.File

/**
 * Photos of a place or a tour, one page each, swiped sideways; [imagePaths] are local file paths or
 * URLs, and a local file not on the device yet gets no page. Each photo carries its path as content
 * description.
 */
@Composable
@NonSkippableComposable
fun ImageCarousel(imagePaths: List<String>) {
    // Filtered again each time the screen recomposes, so photos that reach the device later (with
    // a route's download) get their pages then.
    val paths = imagePaths.filter { !it.startsWith("/") || File(it).exists() }
    val pagerState = rememberPagerState { paths.size }
    HorizontalPager(pagerState, Modifier.fillMaxWidth().height(250.dp)) { page ->
        AsyncImage(
            model = paths[page],
            contentDescription = paths[page],
            modifier = Modifier.fillMaxWidth().height(250.dp),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * The empty photo area of a place without photos, as tall as [ImageCarousel].
 */
@Composable
fun showImage(productId: String) {
    Box(Modifier.fillMaxWidth().height(250.dp).background(Color.Gray.copy(alpha = 0.2f)))
}

/**
 * The text block of a place page: its [description], then [content]. [discount] (the place's
 * audio file id) draws nothing.
 */
@Composable
fun showDetails(discount: Int?, description: String?, content: @Composable () -> Unit) {
    val dims = LocalDensity.current
    Column(Modifier.padding(horizontal = dims.paddingExtraMedium, vertical = dims.paddingMedium)) {
        if (!description.isNullOrEmpty()) {
            Text(description, color = MaterialTheme.colorScheme.onBackground)
        }
        content()
    }
}

/**
 * A text cut to [collapsedMaxLine] lines that ends in [showMoreText] when it is longer; a tap shows
 * it whole, followed by [showLessText], and a second tap cuts it again.
 */
@Composable
fun ExpandableText(
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    text: String,
    collapsedMaxLine: Int = 4,
    showMoreText: String = "",
    showMoreStyle: SpanStyle = SpanStyle(),
    showLessText: String = "",
    showLessStyle: SpanStyle = showMoreStyle,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    var expanded by remember { mutableStateOf(false) }
    // Set once the collapsed text overflows: the index after its last visible character.
    var cutAt by remember(text) { mutableIntStateOf(-1) }
    Text(
        text = buildAnnotatedString {
            when {
                cutAt < 0 -> append(text)
                expanded -> {
                    append(text)
                    withStyle(showLessStyle) { append(showLessText) }
                }
                else -> {
                    append(text.take(maxOf(cutAt - showMoreText.length, 0)).trimEnd())
                    withStyle(showMoreStyle) { append(showMoreText) }
                }
            }
        },
        modifier = modifier.clickable(enabled = cutAt >= 0) { expanded = !expanded },
        maxLines = if (expanded) Int.MAX_VALUE else collapsedMaxLine,
        fontSize = fontSize,
        style = style,
        onTextLayout = { layout ->
            if (!expanded && cutAt < 0 && layout.hasVisualOverflow) {
                cutAt = layout.getLineEnd(collapsedMaxLine - 1, visibleEnd = true)
            }
        },
    )
}
