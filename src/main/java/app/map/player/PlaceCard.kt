/*
 * Draws a place card as a 155dp box with a 100dp row at the bottom, leaving a strip above it for
 * an optional italic label and the playback controls. The row shows the place image with a like
 * badge on it, then the title and the route list. The composable holds no state of its own: liked,
 * isPlaying and the flags come from the caller, and every tap goes back out through a callback.
 * Each recomposition rebuilds the card from those values.
 */
package app.map.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.map.ChipContent
import app.map.PlaceImage
import app.map.drawRouteList
import placecard.PlaceCard
import app.theme.accentOrange as AccentColor
import app.theme.LocalDensity

/**
 * Draws nothing when card is null, so callers can pass a card that is not loaded yet.
 */
@Composable
fun PlaceCard(
    modifier: Modifier,
    card: PlaceCard?,
    isPlaying: Boolean,
    showBuildRoute: Boolean,
    liked: Boolean,
    showSkip: Boolean = false,
    goToPlace: () -> Unit,
    play: () -> Unit,
    pause: () -> Unit,
    showRoute: () -> Unit,
    goToRoute: (Int) -> Unit,
    makeLike: () -> Unit,
    skip: () -> Unit = {}) {

    // Paddings come from the theme's composition local and are read on each composition, so a
    // change in its provided value re-lays out the card.
    val dimens = LocalDensity.current

    if (card != null) {

        // The 155dp height minus the 100dp row gives a 55dp top strip; the label's 34dp top
        // padding and the controls both sit in that strip.
        Box(modifier = modifier.fillMaxWidth().height(155.dp)) {

            // highlighted is read during composition, so the label shows or hides as that value
            // changes.
            if (card.highlighted.value) {
                Text(text = stringResource(R.string.homediasonrachmaninoff),
                    modifier = Modifier.align(Alignment.TopStart).padding(start = dimens.contentPadding, top = 34.dp),
                    color = Color.DarkGray, fontSize = 14.sp, fontStyle = FontStyle.Italic)
            }

            // A tap anywhere on the row outside the image calls goToPlace.
            Row(modifier = Modifier.height(100.dp).align(Alignment.BottomCenter).fillMaxWidth()
                .background(MaterialTheme.colorScheme.background).clickable { goToPlace() }) {

                // This inner clickable sits inside the row's clickable, so taps on the image call
                // makeLike rather than goToPlace.
                Box(modifier = Modifier.wrapContentSize().clickable { makeLike() }) {
                    PlaceImage(card.imagePath, Modifier.width(100.dp).padding(top = 0.dp))

                    // Round badge in the image's top end corner
                    Box(modifier = Modifier.padding(dimens.iconPadding)
                        .border(1.dp, AccentColor, RoundedCornerShape(20.dp))
                        .align(Alignment.TopEnd)
                        .background(Color.LightGray.copy(alpha = 0.7f), RoundedCornerShape(20.dp))
                        .size(32.dp, 32.dp)) {
                        // The badge draws from the liked value the caller passes in, so a tap only
                        // shows a change once the caller supplies an updated liked.
                        ChipContent(liked, -1, null, Modifier.align(Alignment.Center), 0.dp, 100.dp,
                            AccentColor, Alignment.CenterVertically, Arrangement.Center, 18.dp)
                    }
                }

                // The column fills the row's 100dp height, and SpaceBetween pins the title to the
                // top and the route list to the bottom.
                Column (modifier = Modifier.padding(start = dimens.textPadding, top = dimens.textPadding,
                    end = 40.dp, bottom = dimens.textPadding).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween) {
                    // Capping the title at three lines with an ellipsis stops a long name from
                    // pushing the route list down in the fixed-height row.
                    Text(text = card.title, overflow = TextOverflow.Ellipsis, maxLines = 3,
                        style = MaterialTheme.typography.bodyMedium)
                    // The value drawRouteList passes back is converted with toInt, because
                    // goToRoute takes an Int.
                    drawRouteList(routes = card.routes) { goToRoute(it.toInt()) }
                }

            }

            // Declared after the row, so the controls draw on top of it. At TopEnd of the 155dp
            // box they sit in the strip above the row. Audio controls depend on card.audioId being
            // non-null.
            PlaybackControls(
                Modifier.align(Alignment.TopEnd).padding(dimens.contentPadding),
                isPlaying,
                card.audioId != null,
                showSkip,
                showBuildRoute,
                play,
                pause,
                showRoute,
                skip
            )

        }

    }

}
