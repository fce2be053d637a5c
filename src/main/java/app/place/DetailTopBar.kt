/*
 * Builds a detail screen's top app bar with a back button, a title whose font shrinks as it grows
 * longer, a navigation icon, and a map button that draws a numeric count over an image. The caller
 * supplies three callbacks, each run when its element is tapped. The composable keeps no state of
 * its own: each recomposition works out the title and count sizes again from the arguments.
 */
package app.place

import app.icons.AppIcon
import app.icons.IconRegistry
import app.theme.AppDimensions
import app.theme.LocalDensity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.TopAppBar
import androidx.compose.material.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun showTopBar(
    title: String,
    count: Int,
    onBackClicked: () -> Unit,
    onNavigateClicked: () -> Unit,
    onShowOnMap: () -> Unit
) {
    // Padding values come from the app's own AppDimensions composition local, so spacing follows
    // whatever the surrounding theme provides.
    val density: AppDimensions = LocalDensity.current
    TopAppBar(
        modifier = Modifier.height(58.dp),
        elevation = 6.dp
    ) {
        IconButton(onClick = { onBackClicked() }) {
            AppIcon(icon = IconRegistry.back, size = 28.dp)
        }
        // Branches are checked in order, so a shared boundary goes to the earlier branch: a
        // 63-character title gets 13.sp, not 14.sp, and 100 characters also gets 13.sp, while
        // anything under 50 keeps 17.sp.
        val titleSize = when {
            title.length > 100 -> 11.sp
            title.length in 63..100 -> 13.sp
            title.length in 50..63 -> 14.sp
            else -> 17.sp
        }
        // The weight modifier gives the title all width left after the fixed 45.dp boxes, and
        // softWrap lets long titles wrap instead of being cut off.
        Text(
            text = title,
            modifier = Modifier
                .padding(density.paddingMedium)
                .align(Alignment.CenterVertically)
                .weight(1.0f, fill = true),
            color = Color.LightGray,
            fontSize = titleSize,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Start,
            softWrap = true,
            style = LocalTextStyle.current.copy(textAlign = TextAlign.Start)
        )
        // Clipping to a circle before clickable keeps the touch ripple round.
        Box(modifier = Modifier
            .width(45.dp)
            .clip(CircleShape)
            .clickable {
                onNavigateClicked()
            }) {
            AppIcon(
                icon = IconRegistry.navigation,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(density.iconPadding),
                size = 28.dp,
                tint = Color.LightGray
            )
        }
        // Smaller text for counts with more digits
        val countSize = when (count.toString().length) {
            // Digits are counted on the string, so a minus sign counts too: 7 gives 11.sp, 42 or
            // -5 gives 10.sp, 250 gives 7.sp, and five or more characters fall back to 11.sp.
            2 -> 10.sp
            3, 4 -> 7.sp
            else -> 11.sp
        }
        Box(modifier = Modifier
            .width(45.dp)
            .height(36.dp)
            .clip(CircleShape)
            .clickable {
                onShowOnMap()
            }) {
            Image(
                painter = painterResource(2131165795),
                contentDescription = "content description",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(top = 1.dp)
                    .size(24.dp, 36.dp),
                contentScale = ContentScale.FillHeight
            )
            // This box matches the image's 24.dp width and aligns to the top, so the count text
            // sits centered over the upper part of the image.
            Box(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp)
                    .align(Alignment.TopCenter)
                    .height(35.dp)
                    .width(24.dp)
            ) {
                Text(
                    text = count.toString(),
                    modifier = Modifier.align(Alignment.TopCenter),
                    color = Color.Black,
                    fontSize = countSize
                )
            }
        }
    }
}
