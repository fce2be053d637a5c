package app.bridevia

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import app.icons.AppIcon
import app.icons.IconRegistry
import app.map.PlaceImage
import app.utils.ResourceHelper
import app.model.TourStop
import app.theme.LocalDensity

/**
 * Route card: the route image inside a clickable card, the title below it
 * and a row with the pluralized duration and the optional extra text.
 *
 * @param route the route shown on the card
 * @param onClick called with the route's id when the card is clicked
 */
@Composable
fun RouteCard(
    modifier: Modifier = Modifier,
    route: TourStop,
    selected: Boolean = false,
    enabled: Boolean = false,
    onClick: (Int) -> Unit = {},
) {
    val dimensions = LocalDensity.current
    ConstraintLayout(modifier = modifier.padding(dimensions.paddingMedium)) {
        val (card, title, info) = createRefs()

        // The click is set on the full-width card, so the whole image area responds.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(card) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                }
                .clickable { onClick(route.stopId) },
            shape = RoundedCornerShape(dimensions.paddingMedium),
            elevation = dimensions.paddingMedium,
        ) {
            // With a 300 dp wide card the image is 300 * 1.15 / 1.3333 ≈ 258.8 dp tall. The
            // overlay below uses the same height, so it covers exactly the image.
            BoxWithConstraints {
                // Image height follows the available width
                val imageHeight = maxWidth.value * 1.15 / 1.3333
                PlaceImage(
                    route.imageUrl,
                    Modifier
                        .height(imageHeight.dp)
                        .padding(top = 0.dp),
                )
                if (!route.lockedState.value) {
                    // Dark overlay over the image of an unavailable route
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(imageHeight.dp)
                            .background(Color.Black.copy(alpha = 0.6f))
                    ) {}
                } else if (!selected && !route.lockedState.value || enabled) {
                    // No icon
                } else {
                    // The first branch already handles unavailable routes, so here the route is
                    // available and only enabled hides the icon. The status icon therefore shows on
                    // every available card unless enabled is set.
                    AppIcon(
                        IconRegistry.statusIcon,
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(dimensions.paddingMedium),
                        24.dp,
                        MaterialTheme.colors.primary,
                    )
                }
            }
        }

        // The title is linked below the card and the info row below the title, so the three stack
        // vertically.
        Text(
            text = route.name,
            modifier = Modifier
                .constrainAs(title) {
                    top.linkTo(card.bottom)
                    start.linkTo(parent.start)
                }
                .padding(top = dimensions.paddingMedium, bottom = 2.dp),
            style = MaterialTheme.typography.h6,
        )

        Row(
            modifier = Modifier.constrainAs(info) {
                start.linkTo(parent.start)
                top.linkTo(title.bottom)
            }
        ) {
            // ResourceHelper.pluralForm picks one of the three strings from route.duration, so the
            // word agrees with the number before it.
            Text(
                text = "${route.duration} ${
                    ResourceHelper.pluralForm(
                        route.duration,
                        stringResource(2131821214),
                        stringResource(2131821213),
                        stringResource(2131821215),
                    )
                }",
                style = MaterialTheme.typography.body2,
            )
            // The !! below relies on this null check. The separator and extra text appear only
            // when thumbnail is set.
            if (route.thumbnail != null) {
                Text(
                    text = " • ${route.thumbnail!!}",
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}
