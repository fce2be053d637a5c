/*
 * Draws the two parts of the home tab, taking the guide's image paths, name and description as
 * HomeListState holds them: HeaderSection shows the images in a sideways row, and
 * TitleAndDescription shows the text below it.
 */
package app.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.LocalDensity

/**
 * The top of the home tab: the guide's images side by side, scrolled sideways.
 */
@Composable
fun HeaderSection(imagePaths: List<String>) {
    val dimens = LocalDensity.current
    // The row keeps its fixed 220dp height even when imagePaths is empty, so the header's space
    // stays reserved with no images.
    LazyRow(
        modifier = Modifier.height(220.dp),
        horizontalArrangement = Arrangement.spacedBy(dimens.paddingSmall),
    ) {
        // Each image is 300dp wide, so on most phones the next image peeks in at the edge and
        // hints that the row scrolls.
        items(imagePaths) { path ->
            PlaceImage(path, Modifier.width(300.dp))
        }
    }
}

/**
 * The body of the home tab: the guide's name and, when there is one, its description.
 */
@Composable
fun TitleAndDescription(title: String, description: String?) {
    val dimens = LocalDensity.current
    Text(
        text = title,
        modifier = Modifier.padding(dimens.paddingMedium),
        color = MaterialTheme.colors.onBackground,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
    )
    // A null or empty description draws nothing. The title's bottom padding is then the only space
    // below it.
    if (!description.isNullOrEmpty()) {
        Text(
            text = description,
            modifier = Modifier.padding(horizontal = dimens.paddingMedium),
            color = MaterialTheme.colors.onBackground,
            fontSize = 16.sp,
        )
    }
}
