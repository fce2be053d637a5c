/*
 * Wraps caller content in a full-size tappable box that opens a modal bottom sheet with guide
 * details, a guide heading and the partner's paid routes. The open flag is kept with
 * rememberSaveable, and the sheet closes on a dismiss request or through the title bar's close
 * action. When scrollToTours is set, the heading records its root y position, and a one-shot
 * effect scrolls the sheet to the value it reads on start. While products is null, a spinner
 * stands in for the route list.
 */
package app.aldelia

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model2.PartnerProduct
import app.model2.PartnerProductDetails
import app.map.drawTitleBar
import app.details.GuideDetails
import app.bridevia.PaidRouteContent
import app.theme.LocalDensity as LocalSpacing
import com.quavimex.cleverguide.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun showDetailsSheet(
    details: PartnerProductDetails,
    horizontalPadding: Dp,
    products: List<PartnerProduct>?,
    scrollToTours: Boolean = false,
    openPaidRoute: (PartnerProduct) -> Unit,
    content: @Composable (PartnerProductDetails) -> Unit
) {
    // Starts false; rememberSaveable keeps the sheet open across configuration changes such as
    // rotation.
    var showDetails by rememberSaveable { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open fully instead of stopping at a half-height state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val sheetTitle = stringResource(R.string.options_aldelia)

    // This is app.theme.LocalDensity under an alias, which keeps it apart from Compose's
    // LocalDensity used for the dp conversion below; it supplies the top, bottom and textPadding
    // spacing.
    val spacing = LocalSpacing.current

    // Tapping anywhere on the content opens the details sheet
    Box(modifier = Modifier.fillMaxSize().clickable { showDetails = true }) {
        content(details)
    }

    // The sheet exists only while showDetails is true, so closing it drops its remembered scroll
    // state and itemPosition, and the next open starts fresh.
    if (showDetails) {
        ModalBottomSheet(
            onDismissRequest = { showDetails = false },
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.background,
            dragHandle = {}
        ) {
            val displayMetrics = LocalContext.current.resources.displayMetrics
            val heightPixels = displayMetrics.heightPixels
            // Pixel height converts to dp with the current density; for example, 2400 px at
            // density 3.0 gives 800 dp.
            val screenHeight = with(LocalDensity.current) { heightPixels.toDp() }

            // Vertical position in the root of the guide line, recorded when scrollToTours
            var itemPosition by remember { mutableStateOf(0f) }
            val scrollState = rememberScrollState()
            // Keyed on Unit, this runs once each time the sheet enters composition and reads
            // itemPosition when the coroutine starts; later updates to itemPosition do not
            // relaunch it.
            LaunchedEffect(Unit) {
                // With scrollToTours false, itemPosition stays 0 and the sheet starts at the top.
                scrollState.animateScrollTo(itemPosition.toInt())
            }

            // Caps the sheet at screen height minus 45 dp, for example 755 dp on an 800 dp screen;
            // the title bar sits outside the scrolling column, so it stays in place.
            Column(
                modifier = Modifier
                    .heightIn(max = screenHeight - 45.dp)
                    .padding(horizontal = horizontalPadding)
            ) {
                // Closing through the title bar clears the same flag as a dismiss request.
                drawTitleBar(sheetTitle) { showDetails = false }

                // Only this inner column scrolls, and its scrollState is the one the launched
                // effect animates.
                Column(modifier = Modifier.verticalScroll(scrollState)) {
                    Spacer(modifier = Modifier.fillMaxWidth().height(spacing.top))
                    // The details are always shown with isLicensed set to false here.
                    GuideDetails(
                        details = details,
                        isLicensed = false
                    )

                    val guideText = stringResource(R.string.guide)
                    // The heading joins the localized guide label and the guide's first name with
                    // a middle dot.
                    Text(
                        text = "$guideText \u00b7 ${details.guideFirstName}",
                        modifier = Modifier
                            .padding(vertical = spacing.textPadding)
                            .then(
                                if (scrollToTours) {
                                    // After each layout pass this stores the heading's y offset in
                                    // root coordinates, which is the value the scroll effect uses.
                                    Modifier.onGloballyPositioned { layoutCoordinates ->
                                        itemPosition = layoutCoordinates.positionInRoot().y
                                    }
                                } else {
                                    Modifier
                                }
                            ),
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // forEach returns Unit, so any non-null list, even an empty one, skips the
                    // spinner; each product gets a PaidRouteContent priced in
                    // details.priceCurrency.
                    products?.forEach { product ->
                        PaidRouteContent(
                            partnerProduct = product
                            , openPaidRoute = openPaidRoute
                            , priceCurrency = details.priceCurrency
                        )
                    } ?: run {
                        // This runs only when products is null and centers a progress spinner in a
                        // padded full-width row.
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator()
                        }
                    }

                    // Trailing spacing lets the last route scroll clear of the sheet's bottom
                    // edge.
                    Spacer(modifier = Modifier.height(spacing.bottom).fillMaxWidth())
                }
            }
        }
    }
}
