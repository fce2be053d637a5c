/*
 * Draws the screen's app bar: a 58 dp TopAppBar with 6 dp elevation, holding a back-arrow button
 * that calls the caller's onBackClicked, then the title in bold white 17 sp text. The title
 * padding comes from the theme composition local that is imported under the name LocalDimensions.
 */
package app.guide.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.LocalDensity as LocalDimensions

@Composable
fun BackTopBar(
    title: String,
    onBackClicked: () -> Unit
) {
    val dimensions = LocalDimensions.current
    TopAppBar(
        modifier = Modifier.height(58.dp),
        elevation = 6.dp
    ) {
        IconButton(onClick = onBackClicked) {
            // A null contentDescription gives the icon no accessibility label of its own.
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
        // weight(1f) gives the title all the row width left after the button. The start alignment
        // is set both directly and through the copied style, so the text starts at the left edge
        // either way.
        Text(
            text = title,
            modifier = Modifier
                .padding(dimensions.titlePadding)
                .align(Alignment.CenterVertically)
                .weight(1f),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
            style = LocalTextStyle.current.copy(textAlign = TextAlign.Start)
        )
    }
}
