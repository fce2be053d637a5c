/*
 * Builds a Compose screen that shows one partner product: image carousel, title, rating,
 * description, an order card with price and discount, tappable description blocks, an optional
 * price list and reviews. ProductScreen gets a PaidRouteDetailsViewModel through Hilt, and
 * ScreenWithViewModel reads its routeDetailsState and passes plain values and bound method
 * references into ScreenContent. ScreenContent keeps no state of its own and chooses between a
 * retry screen, a placeholder and the scrolling page. User actions leave through callbacks:
 * ordering, opening another route, toggling the reviews sheet, loading more reviews and reloading.
 * DescriptionItem is the only composable here that holds local state, a saveable flag for its own
 * bottom sheet.
 */
package app.details

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavimex.cleverguide.R
import app.dialog.currencySymbol as CurrencySymbol
import app.icons.AppIcon
import app.icons.IconRegistry
import app.map.ImageCarousel
import app.map.LabelText
import app.map.NoInternetScreen
import app.model2.PartnerProduct
import app.model2.PartnerProductDetails
import app.model2.PartnerProductDetailsDescriptionBlocks
import app.model2.PartnerProductReview
import app.bridevia.PaginationState
import app.aldelia.showDetailsSheet
import app.theme.LocalDensity as LocalAppDimensions
import app.utils.ResourceHelper
import com.gowtham.ratingbar.RatingBar
import com.gowtham.ratingbar.RatingBarStyle
import com.ireward.htmlcompose.HtmlText
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.round
import kotlin.math.roundToInt

/**
 * Shows a red badge with a bold title and a description line only when details.isVerified is true;
 * otherwise it emits nothing, so callers can place it without checking the flag themselves.
 */
@Composable
fun ProductDetails(
    details: PartnerProductDetails
) {
    val dms = LocalAppDimensions.current
    if (details.isVerified) {
        Row(
            modifier = Modifier
                .padding(top = dms.paddingSmall),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The badge sits in a fixed 30 dp wide slot that includes its end padding, so both
            // text lines in the column start at the same horizontal position.
            AppIcon(
                IconRegistry.badge,
                Modifier
                    .width(30.dp)
                    .padding(top = dms.paddingMedium, end = dms.paddingMedium),
                22.dp,
                Color.Red
            )
            Column {
                Text(
                    text = stringResource(R.string.guide_verified_title),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = stringResource(R.string.guide_verified_description),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

/**
 * Lays out a tinted panel from top to bottom: ticket type heading, info rows, a divider, the price
 * row, an optional discount line, the order button and finally the verification block. onMakeOrder
 * goes straight to the button's onClick.
 */
@Composable
fun OrderCard(
    details: PartnerProductDetails,
    onMakeOrder: () -> Unit
) {
    val dms = LocalAppDimensions.current
    Column(
        modifier = Modifier
            .background(Color.Gray.copy(alpha = 0.15f))
            .fillMaxWidth()
            .padding(horizontal = dms.paddingSmall, vertical = dms.paddingXxl)
    ) {
        // The heading comes from ticketTypeLabel, so a type other than group, private or ticket
        // shows the network_error_retry string as the heading.
        Text(
            text = ticketTypeLabel(details.type),
            modifier = Modifier.padding(bottom = dms.paddingMedium),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Duration and group size rows are hidden only for the exact "ticket" type; every other
        // value, including unknown ones, shows them.
        if (details.type != "ticket") {
            // Duration is cut by toInt, not rounded, so 2.9 shows as 2. The same cut number
            // selects one of the three gp_ending strings through pluralForm, so the number and its
            // ending always agree.
            InfoRow(
                title = stringResource(R.string.guide_duration_title),
                value = "${details.duration.toInt()} ${ResourceHelper.pluralForm(details.duration.toInt(), 
                    stringResource(R.string.gp_ending_15), stringResource(R.string.gp_ending_5), stringResource(R.string.gp_ending_125) )}"
            )
            // Shows the words_up_to prefix, then maxPeople and a people ending chosen from
            // maxPeople by pluralForm.
            InfoRow(
                title = stringResource(R.string.guide_group_size_title),
                value = "${stringResource(R.string.words_up_to)} ${details.maxPeople} ${ResourceHelper.pluralForm(details.maxPeople,
                    stringResource(R.string.people_ending_one), stringResource(R.string.people_ending_few), stringResource(R.string.people_ending_many))}"
            )
        }
        if (details.instantBooking) {
            InfoRow(
                title = stringResource(R.string.guide_instant_booking),
                value = stringResource(R.string.guide_confirmed_instantly)
            )
        }
        // movementTypeLabel returns an empty string for null or unknown keys, and that empty
        // result is the only thing that hides this row.
        val movementType = movementTypeLabel(details.movementType)
        if (movementType.isNotEmpty()) {
            InfoRow(
                title = stringResource(R.string.guide_movement_type_title),
                value = movementType
            )
        }

        // A 1 dp line at 25 percent gray, wrapped in a padded column, separates the info rows from
        // the price.
        Column(
            modifier = Modifier.padding(top = dms.paddingLarge, bottom = dms.paddingXl)
        ) {
            Box(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(Color.Gray.copy(alpha = 0.25f))
            )
        }

        Row(
            modifier = Modifier.padding(end = dms.paddingSmall)
        ) {
            // kotlin.math.round rounds halves to the even neighbour, so 12.5 shows as 12 and 13.5
            // as 14; a null priceValue shows 0 with the currency symbol.
            Text(
                text = "${round(details.priceValue ?: 0.0).toInt()} ${CurrencySymbol(details.priceCurrency)}",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            // The old price appears only when it is non-null and not zero. It is cut by toInt
            // rather than rounded and has no currency symbol, unlike the main price beside it.
            if (details.oldPriceValue != 0.0 && details.oldPriceValue != null) {
                Text(
                    text = details.oldPriceValue!!.toInt().toString(),
                    modifier = Modifier
                        .padding(horizontal = dms.paddingMedium)
                        // strike the old price through the middle of the text
                        .drawWithContent {
                            // Drawing the content first puts the red line on top of the text
                            // instead of under it.
                            drawContent()
                            val strokeWidth = 1.dp.toPx()
                            // The line runs across the full width at half the measured height, so
                            // text 40 px tall is crossed at y = 20 px.
                            val centerY = size.height / 2
                            drawLine(
                                color = Color.Red,
                                start = Offset(0f, centerY),
                                end = Offset(size.width, centerY),
                                strokeWidth = strokeWidth
                            )
                        },
                    color = Color.Gray,
                    fontSize = 14.sp
                )
            }
            // pricePer is shown as given, right after the prices, with only a small start padding.
            Text(
                text = details.pricePer,
                modifier = Modifier.padding(start = dms.paddingXxxs),
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        // The discount line depends only on discount being non-null. LocalDate.parse expects ISO
        // year-month-day text and throws DateTimeParseException on any other form. The result is
        // formatted as a two-digit day and full month name in the default locale.
        if (details.discount != null) {
            val discountEndDate = LocalDate.parse(details.discountEndDate).format(DateTimeFormatter.ofPattern("dd MMMM"))
            Row {
                // discount is a fraction, rounded to whole percent: 0.29 * 100 gives
                // 28.999999999999996, which shows as "29%".
                Text(
                    text = stringResource(R.string.words_discount) + " " + (details.discount!! * 100).roundToInt() + "%",
                    color = Color.Red,
                    fontSize = 14.sp
                )
                // The end date shares this row with the discount percentage, after the
                // guide_discount_until label.
                Text(
                    text = stringResource(R.string.guide_discount_until) + " " + discountEndDate,
                    modifier = Modifier.padding(start = dms.paddingXxxs),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp
                )
            }
        }

        // The button is a fixed 45 dp tall and spans the card width, with corners rounded by
        // paddingMedium.
        Button(
            onClick = onMakeOrder,
            modifier = Modifier
                .padding(vertical = dms.paddingSmall)
                .height(45.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(dms.paddingMedium),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            Text(text = stringResource(R.string.guide_make_an_order))
        }

        // Verification info comes last inside the card, under the order button.
        ProductDetails(details)
    }
}

/**
 * Puts the title in a fixed 180 dp gray column and the value after it, so values in consecutive
 * rows line up on the same left edge whatever the title length.
 */
@Composable
fun InfoRow(
    title: String,
    value: String
) {
    val dms = LocalAppDimensions.current
    Row(
        modifier = Modifier
            .padding(vertical = dms.paddingMedium)
    ) {
        Text(
            text = title,
            modifier = Modifier.width(180.dp),
            color = Color.Gray,
            fontSize = 14.sp
        )
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Renders only from its parameters and reports every action through the callbacks, so the same
 * content can be driven by any state holder.
 */
@Composable
fun ScreenContent(
    details: PartnerProductDetails?,
    guideTours: List<PartnerProduct>?,
    reviews: List<PartnerProductReview>,
    scrollState: ScrollState,
    isReviewsSheetOpen: Boolean,
    hasMoreReviews: Boolean,
    reviewsPaginationState: PaginationState,
    showRefresh: Boolean,
    onBackClicked: () -> Unit,
    onMakeOrder: () -> Unit,
    openPaidRoute: (PartnerProduct) -> Unit,
    openReviewBottomSheet: (Boolean) -> Unit,
    getReviewsPaginated: suspend () -> Unit,
    refresh: () -> Unit
) {
    val dms = LocalAppDimensions.current
    // One horizontal inset is shared by the title, price, description, notes, description blocks
    // and lower sections so their edges line up.
    val horizontalPadding = dms.paddingSmall

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The order of checks matters. showRefresh wins even when details are loaded, and only
        // after that does a null details value show NoInternet.
        if (showRefresh) {
            // The retry screen's action calls refresh, which ScreenWithViewModel binds to
            // loadInitialData.
            NoInternetScreen { refresh() }
        } else if (details == null) {
            // A full-size LabelText fills the screen while details is still null and no refresh is
            // requested.
            LabelText(modifier = Modifier.fillMaxSize())
        } else {
            // The whole page scrolls with the caller's scrollState, so the position lasts as long
            // as that state object does and not just this composition.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            ) {
                Box {
                    // The carousel gets only the medium-size entry of each image, in the order the
                    // images arrive.
                    ImageCarousel(details.images.map { it.medium })
                }
                Column {
                    Text(
                        text = details.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(horizontal = horizontalPadding, vertical = dms.paddingXs),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleLarge
                    )

                    // Tapping anywhere on the rating and review count calls
                    // openReviewBottomSheet(true) to ask for the reviews sheet.
                    Box(
                        modifier = Modifier
                            .clickable { openReviewBottomSheet(true) }
                            .padding(horizontal = horizontalPadding)
                    ) {
                        PriceSection(
                            details = details,
                            modifier = Modifier
                        )
                    }

                    // A null description shows as empty text, which still takes up its vertical
                    // padding.
                    Text(
                        text = details.description ?: "",
                        modifier = Modifier.padding(horizontal = horizontalPadding, vertical = dms.paddingXl),
                        color = MaterialTheme.colorScheme.onSurface,
                        lineHeight = 18.sp
                    )

                    // The order card is placed between the description and the notes.
                    OrderCard(details, onMakeOrder)

                    // Notes appear only when non-null, with start, top and end padding but none at
                    // the bottom.
                    if (details.notes != null) {
                        Text(
                            text = details.notes!!,
                            modifier = Modifier.padding(
                                start = horizontalPadding,
                                top = dms.paddingXs,
                                end = horizontalPadding
                            ),
                            color = MaterialTheme.colorScheme.onSurface,
                            lineHeight = 20.sp
                        )
                    }

                    // The About blocks come from details.descriptionBlocks.
                    DescriptionSection(
                        descriptionBlocks = details.descriptionBlocks,
                        padding = horizontalPadding
                    )

                    // The two spacers together add paddingXxl plus paddingXs of space above the
                    // first details sheet block.
                    Column(
                        modifier = Modifier.padding(horizontal = horizontalPadding)
                    ) {
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(dms.paddingXxl)
                        )
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(dms.paddingXs)
                        )
                        // This call passes false, the full guideTours list and openPaidRoute, with
                        // a trailing block that builds titleSection(details, true).
                        showDetailsSheet(details, horizontalPadding, guideTours, false, openPaidRoute) {
                            titleSection(details, true)
                        }
                        // infoSection follows the sheet call inside the same padded column.
                        infoSection(details, true)
                    }

                    // A null guideTours list counts as 0, so this second section appears only with two
                    // or more entries.
                    if ((guideTours?.size ?: 0) > 1) {
                        // This second call passes true instead of false, and its trailing block
                        // builds summaryRow with the shared horizontal padding.
                        showDetailsSheet(details, horizontalPadding, guideTours, true, openPaidRoute) {
                            summaryRow(details, horizontalPadding)
                        }
                    }

                    Column(
                        modifier = Modifier.padding(horizontal = horizontalPadding)
                    ) {
                        // The price section is shown whenever priceList is non-null, so an empty
                        // list still produces the spacer and heading with no rows.
                        if (details.priceList != null) {
                            Spacer(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(dms.paddingXxl)
                            )
                            Text(
                                text = stringResource(R.string.guide_prices_title),
                                modifier = Modifier.padding(bottom = dms.paddingMedium),
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Each entry becomes one row with its title on the left and its prices
                            // pushed to the right edge.
                            details.priceList?.forEach { item ->
                                Row(
                                    modifier = Modifier
                                        .padding(vertical = dms.paddingXxs)
                                        .fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = item.title ?: "",
                                        color = MaterialTheme.colorScheme.onSurface
                                    )
                                    Row {
                                        // Here the old price is struck with
                                        // TextDecoration.LineThrough in gray and carries the
                                        // currency symbol, unlike the hand-drawn red line in
                                        // OrderCard.
                                        if (item.oldPrice != null && item.oldPrice != 0.0) {
                                            Text(
                                                text = "${item.oldPrice!!.toInt()} ${CurrencySymbol(details.priceCurrency)}",
                                                modifier = Modifier.padding(end = dms.paddingMedium),
                                                color = Color.Gray,
                                                fontSize = 14.sp,
                                                textDecoration = TextDecoration.LineThrough
                                            )
                                        }
                                        // A null price becomes an empty string, so the row then
                                        // shows only the currency symbol; otherwise the price is
                                        // cut by toInt.
                                        val price = if (item.price != null) {
                                            item.price!!.toInt().toString()
                                        } else {
                                            ""
                                        }
                                        // The current price turns red exactly when the struck-out
                                        // old price is shown beside it, which uses the same
                                        // non-null and non-zero test.
                                        Text(
                                            text = "$price ${CurrencySymbol(details.priceCurrency)}",
                                            color = if (item.oldPrice != null && item.oldPrice != 0.0) {
                                                Color.Red
                                            } else {
                                                MaterialTheme.colorScheme.onSurface
                                            },
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                        // Reviews get the loaded list, details.reviewsCount, the pagination state,
                        // the sheet flag and the open and load-more callbacks, so paging stays in
                        // the view model.
                        ReviewsSection(
                            details,
                            reviews,
                            details.reviewsCount,
                            horizontalPadding,
                            hasMoreReviews,
                            reviewsPaginationState,
                            isReviewsSheetOpen,
                            openReviewBottomSheet,
                            getReviewsPaginated
                        )
                    }
                }
            }
        }

        // Declared after the content in the same Box, the back button is drawn on top at the top
        // start corner and stays visible in the retry, placeholder and content states.
        Button(
            onClick = onBackClicked,
            modifier = Modifier
                .padding(horizontal = dms.paddingSmall, vertical = dms.paddingSmall)
                .size(35.dp)
                .align(Alignment.TopStart),
            shape = RoundedCornerShape(dms.paddingXs),
            colors = ButtonDefaults.buttonColors().copy(containerColor = MaterialTheme.colorScheme.surface, contentColor = MaterialTheme.colorScheme.onSurface),
            contentPadding = PaddingValues(6.dp)
        ) {
            // contentDescription is null, so accessibility services get no label for this button's
            // icon.
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null
            )
        }
    }
}

/**
 * hiltViewModel resolves the view model from the current ViewModelStoreOwner, so recomposition
 * reuses the same instance for that owner.
 */
@Composable
fun ProductScreen(onBackClicked: () -> Unit) {
    val viewModel: PaidRouteDetailsViewModel = hiltViewModel()
    ScreenWithViewModel(
        viewModel = viewModel,
        onBackClicked = onBackClicked
    )
}

/**
 * hasMoreReviews is derived as the negation of reviewsPaging.endReached, while the same paging
 * object is also passed through whole as reviewsPaginationState.
 */
@Composable
fun ScreenWithViewModel(
    viewModel: PaidRouteDetailsViewModel,
    onBackClicked: () -> Unit
) {
    // Each field is read from viewModel.routeDetailsState during composition. The callbacks are
    // method references bound to this view model instance.
    ScreenContent(
        details = viewModel.routeDetailsState.details,
        guideTours = viewModel.routeDetailsState.guideList,
        reviews = viewModel.routeDetailsState.items,
        scrollState = viewModel.routeDetailsState.scrollState,
        isReviewsSheetOpen = viewModel.routeDetailsState.isReviewsSheetOpen,
        hasMoreReviews = !viewModel.routeDetailsState.reviewsPaging.endReached,
        reviewsPaginationState = viewModel.routeDetailsState.reviewsPaging,
        showRefresh = viewModel.routeDetailsState.isNoInternetShown,
        onBackClicked = onBackClicked,
        onMakeOrder = viewModel::openOrderPage,
        openPaidRoute = viewModel::navigateToRoute,
        openReviewBottomSheet = viewModel::setReviewsSheetOpen,
        getReviewsPaginated = viewModel::loadNextPage,
        refresh = viewModel::loadInitialData
    )
}

/**
 * Splits one row into rating stars with the number on the left and the review count with an arrow
 * on the right.
 */
@Composable
fun PriceSection(
    details: PartnerProductDetails,
    modifier: Modifier = Modifier
) {
    val dms = LocalAppDimensions.current
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The bar is display only: isIndicator is true and both change callbacks do nothing. A
            // null rating draws zero filled stars.
            RatingBar(
                value = details.rating?.toFloat() ?: 0f,
                size = 16.dp,
                spaceBetween = 1.dp,
                isIndicator = true,
                style = RatingBarStyle.Fill(activeColor = MaterialTheme.colorScheme.primary),
                onValueChange = {},
                onRatingChanged = {}
            )
            // A null rating shows empty text rather than 0, so the stars read as zero while no
            // number appears beside them.
            Text(
                text = details.rating?.toString().orEmpty(),
                modifier = Modifier.padding(start = dms.paddingXxxs),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count and its ending come from the same reviewsCount, so 1, 3 and 11 each pick
            // their ending through pluralForm.
            Text(
                text = "${details.reviewsCount} ${ResourceHelper.pluralForm(details.reviewsCount,
                    stringResource(R.string.reviews_ending_one),
                    stringResource(R.string.reviews_ending_few),
                    stringResource(R.string.reviews_ending_many)
                )}",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
            AppIcon(
                IconRegistry.arrowRight,
                Modifier.padding(start = dms.paddingMedium),
                20.dp,
                Color.Gray.copy(alpha = 0.5f)
            )
        }
    }
}

/**
 * The About heading is always drawn, even for an empty list, followed by one DescriptionItem per
 * block in list order.
 */
@Composable
fun DescriptionSection(
    descriptionBlocks: List<PartnerProductDetailsDescriptionBlocks>,
    padding: Dp
) {
    val dms = LocalAppDimensions.current
    Text(
        text = stringResource(R.string.guide_about_title),
        modifier = Modifier.padding(
            start = padding,
            top = dms.paddingXs,
            end = padding,
            bottom = dms.paddingXxs
        ),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
    descriptionBlocks.forEach {
        DescriptionItem(it.title, it.description, padding)
    }
}

/**
 * Shows a tappable title row with an arrow and divider; tapping opens a full-height modal sheet
 * with the block's HTML description.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DescriptionItem(
    title: String,
    description: String,
    padding: Dp
) {
    // rememberSaveable keeps an open sheet open across configuration changes. Items are emitted in
    // a loop without keys, so this state follows the item's position in the list.
    var showDetails by rememberSaveable { mutableStateOf(false) }
    // skipPartiallyExpanded set to true makes the sheet open straight to full height with no
    // half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val dms = LocalAppDimensions.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { showDetails = true },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(horizontal = padding)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = dms.paddingSmall + dms.paddingLarge),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface
                )
                AppIcon(
                    IconRegistry.arrowRight,
                    Modifier.padding(end = dms.paddingXxxs),
                    22.dp,
                    Color.Gray.copy(alpha = 0.5f)
                )
            }
            Box(
                modifier = Modifier
                    .background(Color.Gray.copy(alpha = 0.25f))
                    .height(1.dp)
                    .fillMaxWidth()
            )
        }
    }
    // The sheet is composed only while showDetails is true; both the dismiss request and a tap on
    // the header set it back to false.
    if (showDetails) {
        ModalBottomSheet(
            onDismissRequest = { showDetails = false },
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.background,
            dragHandle = {}
        ) {
            Column {
                // The whole header row, with the close icon and title, is one click target that
                // closes the sheet.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { showDetails = false },
                    verticalAlignment = Alignment.Top
                ) {
                    AppIcon(
                        IconRegistry.close,
                        Modifier.padding(start = dms.paddingXl, top = dms.paddingXxl),
                        30.dp,
                        Color.Gray.copy(alpha = 0.7f)
                    )
                    Text(
                        text = title,
                        modifier = Modifier.padding(
                            start = dms.paddingXxl,
                            top = dms.paddingXxl,
                            bottom = dms.paddingSmall
                        ),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
                Box(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(Color.Gray.copy(alpha = 0.25f))
                )
                // The screen height in pixels from the display metrics sets the cap for the sheet
                // body below.
                val displayMetrics = LocalContext.current.resources.displayMetrics
                val heightPixels = displayMetrics.heightPixels
                // limit the sheet text to the screen height minus the header
                Column(
                    modifier = Modifier
                        .heightIn(max = with(LocalDensity.current) { heightPixels.toDp() } - 45.dp)
                        .verticalScroll(rememberScrollState())
                        .padding(start = dms.paddingXl, end = dms.paddingXl, bottom = dms.paddingSmall)
                ) {
                    Spacer(
                        modifier = Modifier
                            .height(dms.paddingXl)
                            .fillMaxWidth()
                    )
                    // The description is rendered as HTML, and link spans get the same onSurface
                    // colour as the body text instead of a separate link colour.
                    HtmlText(
                        text = description,
                        modifier = Modifier,
                        style = TextStyle(color = MaterialTheme.colorScheme.onSurface),
                        fontSize = 14.sp,
                        URLSpanStyle = SpanStyle(color = MaterialTheme.colorScheme.onSurface)
                    )
                }
            }
        }
    }
}

/**
 * Maps server movement keys to localized labels and returns an empty string for null or any other
 * key. It must be composable because stringResource reads the current resources.
 */
@Composable
fun movementTypeLabel(movementType: String?): String {
    return when (movementType) {
        "museum" -> stringResource(R.string.guide_movement_type_museum)
        "watership" -> stringResource(R.string.movement_tupe_watership_label)
        "bicycle" -> stringResource(R.string.guide_movement_type_bicycle)
        "bus" -> stringResource(R.string.guide_movement_type_bus)
        "car" -> stringResource(R.string.guide_movement_type_car)
        "foot" -> stringResource(R.string.guide_movement_type_foot)
        "room" -> stringResource(R.string.guide_movement_type_room)
        else -> ""
    }
}

/**
 * Maps group, private and ticket to their event labels; any other value returns the
 * network_error_retry string instead of an empty one.
 */
@Composable
fun ticketTypeLabel(type: String): String {
    return when(type) {
        "group" -> stringResource(R.string.guide_group_event)
        "private" -> stringResource(R.string.guide_private_event)
        "ticket" -> stringResource(R.string.guide_ticket_event)
        else -> stringResource(R.string.network_error_retry)
    }
}
