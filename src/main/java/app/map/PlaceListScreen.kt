/*
 * Renders a one-column scrolling list of place cards from a list of Route values. PlaceGrid
 * creates one lazy item per entry and hands each index to PlaceItemContent, which passes
 * places[index] and the selection callback to showPlaceItem, which forwards them unchanged to the
 * private PlaceItem. Each card is a 300 dp tappable box holding the place image, an order badge
 * over a label background, the name and, for a positive distance, a distance chip, followed by a
 * spacer. The scroll position lives in the LazyGridState the caller passes in, so the caller can
 * read or drive it.
 */
package app.map

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model2.Route
import app.theme.AppDimensions
import app.theme.LocalDensity
import com.quavimex.cleverguide.R

/**
 * A grid of the places (one a row).
 * A tap selects the place.
 */
@Composable
fun PlaceGrid(
    places: List<Route>,
    selectPlace: (Int) -> Unit,
    listState: LazyGridState,
) {
    // GridCells.Fixed(1) gives a single column, so each card spans the full width;
    // statusBarsPadding keeps the first card out from under the status bar.
    LazyVerticalGrid(
        columns = GridCells.Fixed(1),
        modifier = Modifier.statusBarsPadding().background(MaterialTheme.colors.onBackground),
        state = listState,
    ) {
        // Each item captures only its index and PlaceItemContent looks up places[index], so an
        // empty list composes no items.
        items(places.size) { index -> PlaceItemContent(places, selectPlace, index) }
    }
}

/**
 * With the default onSelect the card is still clickable, but a tap does nothing.
 */
@Composable
private fun PlaceItem(
    modifier: Modifier = Modifier,
    place: Route,
    onSelect: (Int) -> Unit = { },
) {
    val dimensions: AppDimensions = LocalDensity.current
    // This one value sets the badge's start padding, the distance icon's end padding and the gap
    // below each card, so changing it moves all three.
    val spacing = 8.dp
    Column(modifier) {
        // A Box with the image that reacts to a tap
        // A tap anywhere on this box reports the place id (not the list index) through onSelect.
        Box(
            Modifier
                .fillMaxWidth()
                .height(300.dp)
                .clickable { onSelect(place.id) },
            contentAlignment = Alignment.TopStart,
        ) {
            // The image is composed first, so everything after it in this Box is drawn on top of
            // it.
            PlaceImage(place.code, Modifier.align(Alignment.TopStart))
            // This background and the label box below share the 30 by 45 dp size and the start
            // padding, but the label box has 4 dp bottom padding instead of 6, so it sits 2 dp
            // lower; keep these sizes in step.
            Image(
                painter = painterResource(R.drawable.label_background),
                contentDescription = "content description",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = spacing, bottom = 6.dp)
                    .size(30.dp, 45.dp),
                contentScale = ContentScale.FillHeight,
            )
            // the label's font size depends on its length
            // Length 2 gives 12, 3 gives 9 and 4 gives 8; any other length, including 0, 1 and 5
            // or more, gives 14.
            val label = place.order
            val fontSize = when (label.length) {
                2 -> 12.sp
                3 -> 9.sp
                4 -> 8.sp
                else -> 14.sp
            }
            Box(
                Modifier
                    .padding(start = spacing, bottom = 4.dp)
                    .align(Alignment.BottomStart)
                    .height(45.dp)
                    .width(30.dp)
            ) {
                Text(
                    label,
                    Modifier.align(Alignment.TopCenter),
                    color = Color.Black,
                    fontSize = fontSize,
                    textAlign = TextAlign.Center,
                )
            }
            // The 44 dp start padding clears the badge: 8 dp spacing plus 30 dp badge width is 38
            // dp, which leaves a 6 dp gap before the name.
            Text(
                place.name,
                Modifier
                    .padding(start = 44.dp)
                    .height(50.dp)
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(),
                color = Color.White,
                fontSize = 18.sp,
                textAlign = TextAlign.Left,
            )
            // The chip shows only for a distance strictly above zero, so a zero or negative
            // distance hides it.
            if (place.distance > 0f) {
                // A Row with the icon and the distance text
                Row(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(dimensions.contentPadding)
                        .wrapContentSize()
                ) {
                    Image(
                        painter = painterResource(R.drawable.distance_icon),
                        contentDescription = "content description",
                        modifier = Modifier.padding(end = spacing).size(24.dp, 24.dp),
                        contentScale = ContentScale.FillHeight,
                    )
                    // clip comes before background, so the surface colour is painted inside the
                    // rounded shape and not as a square behind it.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(dimensions.smallPadding))
                            .background(MaterialTheme.colors.surface)
                            .height(24.dp)
                    ) {
                        Text(
                            place.formatDistance(),
                            Modifier
                                .align(Alignment.Center)
                                .padding(horizontal = dimensions.smallPadding, vertical = 0.dp),
                            color = Color.White,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }
        // The spacer is outside the clickable Box, so a tap in the gap between cards selects
        // nothing.
        Spacer(Modifier.height(spacing).fillMaxWidth())
    }
}

/**
 * Public entry point that gives other files a card without exposing PlaceItem; it adds no
 * behaviour of its own.
 */
@Composable
fun showPlaceItem(
    modifier: Modifier = Modifier,
    place: Route,
    onSelect: (Int) -> Unit = { },
) {
    PlaceItem(
        modifier,
        place,
        onSelect,
    )
}
