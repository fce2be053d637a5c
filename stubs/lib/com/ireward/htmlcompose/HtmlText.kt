// Stand-in for com.ireward.htmlcompose.HtmlText of compose-html (com.github.ireward:compose-html,
// not served on Maven Central): the parameters the app passes. The HTML is parsed with
// androidx.core.text.HtmlCompat and its spans (bold, italic, underline, strike-through, colour,
// links) become an AnnotatedString shown by a Compose Text; links get URLSpanStyle.
package com.ireward.htmlcompose

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat

/** Shows [text], an HTML fragment, as styled text. */
@Composable
fun HtmlText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    fontSize: TextUnit = 14.sp,
    flags: Int = HtmlCompat.FROM_HTML_MODE_COMPACT,
    URLSpanStyle: SpanStyle = SpanStyle(
        color = LocalContentColor.current,
        textDecoration = TextDecoration.Underline
    )
) {
    val annotated = remember(text, flags, URLSpanStyle) {
        HtmlCompat.fromHtml(text, flags).toAnnotatedString(URLSpanStyle)
    }
    // A plain Text shows the result, so tapping a link does nothing here, unlike the library's
    // HtmlText, which makes links clickable.
    Text(text = annotated, modifier = modifier, style = style, fontSize = fontSize)
}

private fun Spanned.toAnnotatedString(urlSpanStyle: SpanStyle): AnnotatedString = buildAnnotatedString {
    append(this@toAnnotatedString.toString())
    for (span in getSpans(0, length, Any::class.java)) {
        val start = getSpanStart(span)
        val end = getSpanEnd(span)
        when (span) {
            is StyleSpan -> when (span.style) {
                Typeface.BOLD -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                Typeface.ITALIC -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                Typeface.BOLD_ITALIC ->
                    addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end)
            }
            is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
            is StrikethroughSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), start, end)
            is ForegroundColorSpan -> addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
            is URLSpan -> {
                addStyle(urlSpanStyle, start, end)
                addStringAnnotation("url", span.url, start, end)
            }
        }
    }
}
