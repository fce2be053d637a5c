/*
 * Lays out one tappable Compose card for a PartnerProduct: a cropped remote thumbnail beside a
 * text column whose bottom row puts duration and a star rating on the left and the price on the
 * right. All paddings and corner radii come from the dimension values read from app.theme's
 * LocalDensity, so changing those values resizes the whole card. The product is only read, and the
 * only outward effect is the openPaidRoute callback fired on tap. Whether the product is
 * discounted is worked out twice from the same comparison of originalPriceValue and priceValue:
 * once to show the struck-out price and once to choose the price colour.
 */
package app.bridevia

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.dialog.currencySymbol
import app.icons.AppIcon
import app.icons.IconRegistry
import app.map.RemoteImage
import app.model2.PartnerProduct
import app.theme.LocalDensity
import com.gowtham.ratingbar.RatingBar
import com.gowtham.ratingbar.RatingBarStyle
import kotlin.math.roundToInt

/**
 * Card for one paid route: photo on the left, and title, tagline, duration, rating and price on
 * the right. Tapping the card passes the route to openPaidRoute. thumbnailSize sets the photo width.
 */
@Composable
fun PaidRouteContent(
    modifier: Modifier = Modifier.fillMaxWidth(),
    partnerProduct: PartnerProduct,
    openPaidRoute: (PartnerProduct) -> Unit,

    thumbnailSize: Dp = 106.dp,
    priceCurrency: String,

) {
    // Supplies the paddingExtraSmall, paddingSmall and paddingMedium sizes used for every gap and
    // corner radius below.
    val dimensions = LocalDensity.current

    // Modifier order matters: the first padding sits outside the clip and background, so it acts
    // as a bottom gap between stacked cards, while the second insets the content; clickable comes
    // last, so only the inset content area reacts to taps.
    Row(
        modifier = modifier
            .padding(top = 0.dp, bottom = dimensions.paddingMedium)
            .height(130.dp)
            .clip(RoundedCornerShape(dimensions.paddingMedium))
            .background(MaterialTheme.colorScheme.surface)
            .padding(dimensions.paddingMedium)
            .clickable { openPaidRoute.invoke(partnerProduct) },

        ) {

        // The thumbnail is cropped to thumbnailSize wide and the full inner height of the card.
        RemoteImage(
            url = partnerProduct.firstPhotoThumbnail,
            Modifier.width(thumbnailSize).fillMaxHeight().clip(RoundedCornerShape(dimensions.paddingMedium)),
            ContentScale.Crop,
            true,
        )

        Column(modifier = Modifier.padding(start = dimensions.paddingExtraSmall)) {

            Text(partnerProduct.title, maxLines = 2, style = MaterialTheme.typography.titleMedium)

            Spacer(modifier = Modifier.height(dimensions.paddingSmall))

            Text(partnerProduct.tagline, maxLines = 2, style = MaterialTheme.typography.bodySmall)

            // pushes the bottom row with duration, rating and price down
            Spacer(modifier = Modifier.weight(1f, fill = true).height(dimensions.paddingSmall))

            // SpaceBetween pins the duration and rating column to the start and the price area to
            // the end of the fixed 40.dp row.
            Row(
                modifier = Modifier.fillMaxWidth().height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {

                Column(modifier = Modifier.padding(0.dp), verticalArrangement = Arrangement.Center) {

                    Row {
                        AppIcon(
                            IconRegistry.getIcon31(),
                            Modifier.padding(top = dimensions.paddingSmall),
                            14.dp,
                            Color.Gray,
                        )

                        Spacer(modifier = Modifier.width(dimensions.paddingMedium))

                        // The duration is interpolated as is and followed by a fixed suffix; no
                        // unit conversion happens here.
                        Text("${partnerProduct.duration} ч", style = MaterialTheme.typography.bodySmall)
                    }

                    Spacer(modifier = Modifier.height(2.dp))

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Shown as a read-only indicator, so both change handlers are empty; a
                        // null rating draws zero filled stars.
                        RatingBar(
                            value = partnerProduct.rating?.toFloat() ?: 0f,
                            size = 14.dp,
                            spaceBetween = 1.dp,
                            isIndicator = true,
                            style = RatingBarStyle.Fill(activeColor = MaterialTheme.colorScheme.primary),
                            onValueChange = { },
                            onRatingChanged = { },
                        )

                        Spacer(modifier = Modifier.width(dimensions.paddingMedium))

                        // A missing rating falls back to 0.0 and prints as "0.0"; a present value
                        // is printed with its default string form, e.g. 4.5 gives "4.5".
                        Text(
                            String.format("%s", partnerProduct.rating ?: 0.0),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                Row(modifier = modifier.height(100.dp)) {

                    // The weighted spacer takes all free width in this row, pushing the price box
                    // to the end edge.
                    Spacer(modifier = Modifier.weight(1f).fillMaxHeight())

                    // Inside the box the old price is aligned to the top end and the current price
                    // to the bottom end, so they stack at the right edge.
                    Box(
                        modifier = Modifier.fillMaxHeight().wrapContentWidth(),
                        contentAlignment = Alignment.TopEnd,
                    ) {

                        // the original price is shown crossed out only when it differs from the current price
                        if ((partnerProduct.originalPriceValue ?: 0.0) != 0.0 && partnerProduct.originalPriceValue != partnerProduct.priceValue) {
                            // The outer check already rules out null, so the rounded value is
                            // printed, e.g. 1499.6 becomes "1500"; with originalPriceValue 1500.0
                            // and priceValue 1200.0 this shows "1500" crossed out above a red
                            // "1200" and the currency symbol.
                            val originalPrice = partnerProduct.originalPriceValue
                            Text(
                                originalPrice?.let { it.roundToInt() }.toString(),
                                modifier = Modifier.align(Alignment.TopEnd),
                                color = Color.Gray,
                                fontSize = 12.sp,
                                textDecoration = TextDecoration.LineThrough,
                            )
                        }

                        val price = partnerProduct.priceValue
                        val roundedPrice = price?.let { it.roundToInt() }
                        val symbol = currencySymbol(priceCurrency)
                        // Red is picked whenever a non-zero original price differs from the
                        // current price, including when the original is lower than the current
                        // price; otherwise the theme's onSurface colour is used.
                        val priceColor =
                            if ((partnerProduct.originalPriceValue ?: 0.0) != 0.0 && partnerProduct.originalPriceValue != partnerProduct.priceValue) {
                                Color.Red
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            }
                        // A null price renders as an empty string, although the currency symbol
                        // has already been looked up.
                        Text(
                            if (roundedPrice == null) "" else "${roundedPrice} ${symbol}",
                            modifier = Modifier.align(Alignment.BottomEnd),
                            color = priceColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }

}
