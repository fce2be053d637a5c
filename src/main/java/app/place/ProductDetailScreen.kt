/*
 * Builds the product detail screen in Compose. ProductDetailScreen gets a PlaceViewModel from
 * Hilt, ProductDetailRoute turns its methods into callbacks, and ProductDetailContent draws a
 * scrollable column from a ProductDetailState. The content takes no view model: what it shows
 * comes from the state, and user actions go back only through the lambdas. MutableState fields of
 * the state are read with .value during composition, so a change to them recomposes the parts that
 * read them.
 */
package app.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavimex.cleverguide.R
import app.map.drawRouteList
import app.map.ChipContent
import app.map.ImageCarousel
import app.map.showDetails
import app.map.showImage
import app.model2.PartnerProduct
import app.galdalin.showGaldaLinSheet
import app.theme.LocalDensity

@Composable
fun ProductDetailScreen(onBackClicked: () -> Unit) {
    // hiltViewModel() returns the instance held by the current ViewModelStoreOwner, so
    // recomposition reuses the same view model instead of creating a new one.
    val viewModel: PlaceViewModel = hiltViewModel()
    ProductDetailRoute(
        viewModel = viewModel,
        onBackClicked = onBackClicked
    )
}

/**
 * getGaldaLinPaginated is a suspend function, so the sheet has to call it from a coroutine when it
 * wants the next page.
 */
@Composable
fun ProductDetailContent(
    state: ProductDetailState,
    onBackClicked: () -> Unit,
    onNavigateClicked: () -> Unit,
    onShowOnMap: () -> Unit,
    openPaidRoute: (PartnerProduct) -> Unit,
    like: () -> Unit,
    getGaldaLinPaginated: suspend () -> Unit
) {
    val dimensions = LocalDensity.current
    // Because background comes after statusBarsPadding, the status bar strip is not painted with
    // the theme background; verticalScroll scrolls the whole column, top bar included.
    Column(
        Modifier
            .statusBarsPadding()
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(MaterialTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // onShowOnMap is the combined lambda from the route, so pressing it also leaves this
        // screen.
        showTopBar(
            title = state.name,
            count = state.placeNumber,
            onBackClicked = onBackClicked,
            onNavigateClicked = onNavigateClicked,
            onShowOnMap = onShowOnMap
        )
        // Box stacks its children, so the route badges are drawn on top of the image or carousel,
        // centred and inset by paddingExtraMedium.
        Box(contentAlignment = Alignment.Center) {
            if (state.imagePaths.isEmpty()) {
                // An empty path list falls back to a single showImage call instead of an empty
                // carousel.
                showImage(productId = "")
            } else {
                ImageCarousel(imagePaths = state.imagePaths)
            }
            // Route clicks are ignored on this screen.
            drawRouteList(
                state.routes,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(dimensions.paddingExtraMedium)
            ) { }
        }
        // The content slot holds the partner product sheet and the name-and-like row; a null
        // currency is passed on as an empty string.
        showDetails(
            discount = state.audioFileId,
            description = state.description,
            content = {
                showGaldaLinSheet(
                    galdaLin = state.galdaLin.value,
                    openPaidRoute = openPaidRoute,
                    priceCurrency = state.priceCurrency.value ?: "",
                    title = stringResource(id = R.string.orangeContinueWithExcProds),
                    totalCount = state.galdaLinCount.value,
                    getGaldaLinPaginated = getGaldaLinPaginated,
                    partnerProductPaginationState = state.galdaLinPaginationState.value
                )
                Row(
                    modifier = Modifier.padding(
                        top = dimensions.paddingExtraMedium,
                        bottom = dimensions.paddingSmallerLarge
                    ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the name all the width the chip leaves free, so a long name
                    // wraps instead of pushing the chip out of the row.
                    Text(
                        text = state.name,
                        color = MaterialTheme.colors.onBackground,
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The chip gets a fixed count of -1, not state.placeNumber, so it shows no number.
                    ChipContent(
                        enabled = state.like.value,
                        count = -1,
                        onClick = like
                    )
                }
            }
        )
    }
}

/**
 * getUiState() is called each time this function recomposes, and the result is passed straight to
 * the content.
 */
@Composable
fun ProductDetailRoute(
    viewModel: PlaceViewModel,
    onBackClicked: () -> Unit
) {
    // onShowOnMap calls the view model before onBackClicked, so the map request is made before the
    // screen is popped.
    ProductDetailContent(
        state = viewModel.getUiState(),
        onBackClicked = onBackClicked,
        onNavigateClicked = viewModel::onShowDirections,
        onShowOnMap = {
            viewModel.onShowOnMap()
            onBackClicked()
        },
        openPaidRoute = viewModel::onRouteClicked,
        like = viewModel::onLikeClicked,
        getGaldaLinPaginated = viewModel::loadMore
    )
}
