/*
 * Holds the details screen's state in Compose MutableState holders, so a composable that reads a
 * value through a getter recomposes when the matching setter writes it. Each getter and setter
 * pair wraps one private holder and adds no logic, so the calls can come in any order. The scroll
 * state is a single object that lasts as long as this instance.
 */
package app.details

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.model2.PartnerProduct
import app.model2.PartnerProductDetails
import app.model2.PartnerProductReview
import app.bridevia.PaginationState

/**
 * Implementation of [DetailsState].
 *
 * @property initialNoInternetShown The initial visibility.
 */
class DetailsStateImpl(private val initialNoInternetShown: Boolean) : DetailsState {
    /**
     * Null until setDetails is called, so readers must handle a missing product.
     */
    private val details: MutableState<PartnerProductDetails?> = mutableStateOf(null)
    /**
     * Created once at offset 0, and every call returns this same object, so the scroll position
     * lasts as long as this instance does.
     */
    private val scrollState: ScrollState = ScrollState(0)
    private val guideList: MutableState<List<PartnerProduct>?> = mutableStateOf(null)
    /**
     * Starts as an empty list rather than null, unlike details and guideList, so getItems returns
     * an empty list before any reviews are set.
     */
    private val items: MutableState<List<PartnerProductReview>?> = mutableStateOf(emptyList())
    private val reviewsSheetOpen = mutableStateOf(false)
    private val refreshing = mutableStateOf(false)
    private val reviewsPaging: MutableState<PaginationState> = mutableStateOf(PaginationState())
    /**
     * initialNoInternetShown seeds this once; later changes go only through setNoInternetShown.
     */
    private val noInternetShown = mutableStateOf(initialNoInternetShown)

    override fun setDetails(details: PartnerProductDetails?) {
        this.details.value = details
    }

    override fun getDetails(): PartnerProductDetails? {
        return details.value
    }

    override fun getScrollState(): ScrollState {
        return scrollState
    }

    /**
     * Declared without override, so it can be called only through DetailsStateImpl and not through
     * the DetailsState type.
     */
    fun setGuideList(list: List<PartnerProduct>?) {
        guideList.value = list
    }

    override fun getGuideList(): List<PartnerProduct>? {
        return guideList.value
    }

    override fun isReviewsSheetOpen(): Boolean {
        return reviewsSheetOpen.value
    }

    override fun setItems(items: List<PartnerProductReview>) {
        this.items.value = items
    }

    override fun setReviewsSheetOpen(reviewsSheetOpen: Boolean) {
        this.reviewsSheetOpen.value = reviewsSheetOpen
    }

    override fun getItems(): List<PartnerProductReview>? {
        return this.items.value
    }

    override fun setRefreshing(refreshing: Boolean) {
        this.refreshing.value = refreshing
    }

    override fun setReviewsPaging(reviewsPaging: PaginationState) {
        this.reviewsPaging.value = reviewsPaging
    }

    override fun isRefreshing(): Boolean {
        return refreshing.value
    }

    override fun getReviewsPaging(): PaginationState {
        return reviewsPaging.value
    }

    override fun setNoInternetShown(noInternetShown: Boolean) {
        this.noInternetShown.value = noInternetShown
    }

    override fun isNoInternetShown(): Boolean {
        return noInternetShown.value
    }
}
