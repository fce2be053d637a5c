/*
 * Displays a list of partner products in two forms: a compact, horizontally scrolling preview and
 * a full-height bottom sheet that lists every loaded product and asks for more. showGaldaLinSheet
 * wraps renderGaldaLin in a clickable Box, and a tap sets a saveable flag that composes the
 * ModalBottomSheet. The sheet takes its rows only from the galdaLin list the caller passes.
 * getGaldaLinPaginated and partnerProductPaginationState tie the sheet to the caller's paging: the
 * sheet triggers each load and reads the loading flag, and the caller supplies the grown list.
 */
package app.galdalin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.icons.AppIcon
import app.icons.IconRegistry
import app.map.LabelText
import app.map.drawTitleBar
import app.model2.PartnerProduct
import app.bridevia.PaidRouteContent
import app.bridevia.PaginationState
import app.theme.LocalDensity as LocalAppDimensions
import app.utils.ResourceHelper

// Shows at most five products in a horizontal row, followed by a "more" tile when there are further ones.
@Composable
fun renderGaldaLin(
    galdaLin: List<PartnerProduct>,
    openPaidRoute: (PartnerProduct) -> Unit,
    priceCurrency: String,
    title: String,
    totalCount: Int,
) {
    // Spacing values come from the app's dimension composition local, imported here under the
    // LocalAppDimensions alias.
    val dimens = LocalAppDimensions.current
    // An empty list emits nothing at all, not even the title.
    if (galdaLin.isNotEmpty()) {
        Column(
            Modifier
                .padding(
                    top = dimens.paddingSmall,
                    bottom = dimens.paddingMedium
                )
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(bottom = dimens.paddingExtraSmall),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 12.sp,
            )
            // Each card is fixed at 300 dp wide, so the Row is usually wider than the screen;
            // horizontalScroll with a remembered ScrollState makes it scrollable and keeps the
            // offset across recompositions.
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                // With fewer than five items, take(5) simply yields them all.
                galdaLin.take(5).forEach { item ->
                    PaidRouteContent(
                        modifier = Modifier
                            .width(300.dp)
                            .padding(end = dimens.paddingSmall),
                        partnerProduct = item,
                        openPaidRoute = openPaidRoute,
                        thumbnailSize = 76.dp,
                        priceCurrency = priceCurrency
                    )
                }
                // The tile depends on totalCount, not on galdaLin.size: with 3 loaded items and
                // totalCount 12 the row shows 3 cards plus the tile, while with 7 items and
                // totalCount 5 it shows 5 cards and no tile.
                if (totalCount > 5) {
                    Column(
                        Modifier
                            .width(135.dp)
                            .height(130.dp)
                            .padding(dimens.paddingMedium),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        val drawable = IconRegistry.getSheetIcon()
                        AppIcon(
                            drawable,
                            Modifier.padding(bottom = dimens.paddingMedium),
                            24.dp,
                            MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f)
                        )
                        // The label is three lines joined by newline separators: a resource
                        // string, the more_variants string followed by totalCount, and a word
                        // returned by ResourceHelper.pluralForm for totalCount from three string
                        // resources.
                        Text(
                            text = stringResource(R.string.deeplink_upload_notif_title) + " \n " +
                                stringResource(R.string.more_variants) + " " + totalCount + " \n " +
                                ResourceHelper.pluralForm(
                                    totalCount,
                                    stringResource(R.string.paidRoute),
                                    stringResource(R.string.aldeLia),
                                    stringResource(R.string.journeys),
                                ),
                            color = MaterialTheme.colorScheme.onBackground,
                            textAlign = TextAlign.Center,
                            lineHeight = 18.sp,
                        )
                    }
                }
            }
        }
    }
}

// Tapping the preview opens the full, paginated list in a bottom sheet.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun showGaldaLinSheet(
    galdaLin: List<PartnerProduct>,
    openPaidRoute: (PartnerProduct) -> Unit,
    priceCurrency: String,
    title: String,
    totalCount: Int,
    getGaldaLinPaginated: suspend () -> Unit,
    partnerProductPaginationState: PaginationState,
) {
    // rememberSaveable keeps the open state across configuration changes, so an open sheet is
    // shown again after, for example, a rotation.
    var showDetails by rememberSaveable { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open straight to its expanded height instead of
    // stopping at a half-height state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val dimens = LocalAppDimensions.current

    // The clickable Box covers the whole preview, so a tap anywhere on it, title included, opens
    // the sheet.
    Box(
        Modifier
            .fillMaxSize()
            .clickable { showDetails = true }
    ) {
        renderGaldaLin(
            galdaLin = galdaLin,
            openPaidRoute = openPaidRoute,
            priceCurrency = priceCurrency,
            title = title,
            totalCount = totalCount,
        )
    }
    if (showDetails) {
        // Remembered inside the if, so the scroll position is dropped when the sheet closes and
        // the list starts from the top each time it opens.
        val gridState = rememberLazyGridState()
        // Both onDismissRequest (swipe down or tap outside) and the title bar's close action reset
        // the same flag; the empty dragHandle lambda means no handle is drawn.
        ModalBottomSheet(
            onDismissRequest = { showDetails = false },
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.background,
            dragHandle = {},
        ) {
            Column {
                drawTitleBar(stringResource(R.string.close), { showDetails = false })
                // GridCells.Fixed(1) gives a single column, so the grid behaves like a vertical
                // list.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(1),
                    modifier = Modifier.padding(start = dimens.paddingMedium, end = dimens.paddingMedium),
                    state = gridState,
                ) {
                    // Rows are read by index from galdaLin, so pages appear here once the
                    // caller passes a longer list.
                    items(galdaLin.size) { index ->
                        PaidRouteContent(
                            modifier = Modifier
                                .width(300.dp)
                                .padding(end = dimens.paddingSmall),
                            partnerProduct = galdaLin[index],
                            openPaidRoute = openPaidRoute,
                            thumbnailSize = 76.dp,
                            priceCurrency = priceCurrency
                        )
                    }
                    // This trailing item is always the last grid entry; it shows LabelText only
                    // while partnerProductPaginationState.isLoading is true and is otherwise
                    // empty.
                    item {
                        if (partnerProductPaginationState.isLoading) {
                            LabelText(modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
                // Requests the next page once the grid is scrolled to its end.
                LoadMoreIndicator(gridState) {
                    // getGaldaLinPaginated is a suspend function, so the lambda passed to
                    // LoadMoreIndicator must itself run as a suspend lambda for this call to
                    // compile.
                    getGaldaLinPaginated()
                }
            }
        }
    }
}
