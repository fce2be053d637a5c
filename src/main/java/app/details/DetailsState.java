package app.details;

import androidx.compose.foundation.ScrollState;
import app.bridevia.PaginationState;
import app.model2.PartnerProduct;
import app.model2.PartnerProductDetails;
import app.model2.PartnerProductReview;
import java.util.List;

/**
 * State of the paid tour page: the tour's details, the page's scroll position, the guide's other
 * tours (null until loaded), the reviews loaded so far with their paging [getReviewsPaging],
 * whether the reviews sheet is open [isReviewsSheetOpen], whether the first review page is loading
 * [isRefreshing], and whether the no-internet screen with its refresh button shows
 * [isNoInternetShown].
 */
public interface DetailsState {
    PartnerProductDetails getDetails();

    void setDetails(PartnerProductDetails details);

    ScrollState getScrollState();

    List<PartnerProduct> getGuideList();

    List<PartnerProductReview> getItems();

    void setItems(List<PartnerProductReview> items);

    boolean isReviewsSheetOpen();

    void setReviewsSheetOpen(boolean reviewsSheetOpen);

    boolean isRefreshing();

    void setRefreshing(boolean refreshing);

    PaginationState getReviewsPaging();

    void setReviewsPaging(PaginationState reviewsPaging);

    boolean isNoInternetShown();

    void setNoInternetShown(boolean noInternetShown);
}
