/*
 * Renders text in which each key of hyperLinks is styled as a link and tagged with its URL.
 * Tapping a link opens that URL through the platform URI handler. The annotated string is rebuilt
 * on each composition. The click callback then looks up the URL annotation at the tapped character
 * offset.
 */
package app.map

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit

@Composable
fun LinkText(
    modifier: Modifier = Modifier,
    fullText: String,
    hyperLinks: Map<String, String>,
    style: TextStyle = TextStyle.Default,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight = FontWeight.Normal,
    textDecoration: TextDecoration = TextDecoration.None,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    val annotatedString = buildAnnotatedString {
        append(fullText)
        for ((key, value) in hyperLinks) {
            // indexOf finds only the first occurrence; for example, the key "here" in "click here
            // or here" links characters 6 to 10, and the later "here" stays plain.
            val startIndex = fullText.indexOf(key)
            // Link text that does not occur in the full text gets no span
            if (startIndex < 0) continue
            val endIndex = startIndex + key.length
            addStyle(
                style =
                    SpanStyle(
                        color = color,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        textDecoration = textDecoration,
                    ),
                start = startIndex,
                end = endIndex,
            )
            // The URL annotation covers exactly the styled range, so the tappable region matches
            // the link styling.
            addStringAnnotation(
                tag = "URL",
                annotation = value,
                start = startIndex,
                end = endIndex,
            )
        }
        // Added after the link spans, this span applies fontSize to the whole text, so plain text
        // gets the same size as the links.
        addStyle(
            style = SpanStyle(fontSize = fontSize),
            start = 0,
            end = fullText.length,
        )
    }
    val uriHandler = LocalUriHandler.current
    // A tap outside every link finds no annotation and does nothing; where overlapping keys share
    // an offset, the first annotation returned is opened.
    ClickableText(
        modifier = modifier,
        style = style,
        text = annotatedString,
        onClick = { offset ->
            annotatedString.getStringAnnotations("URL", offset, offset).firstOrNull()?.let { url ->
                uriHandler.openUri(url.item)
            }
        },
    )
}
