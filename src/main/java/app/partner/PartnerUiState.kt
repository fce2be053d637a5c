/*
 * Read-only state that PartnerScreenContent renders; PartnerUiStateImpl backs each value with
 * Compose state and changes it through setters.
 */
package app.partner

import app.model2.PartnerProduct
import app.bridevia.PaginationState

interface PartnerUiState {
    val imagePaths: List<String>
    val description: String?
    val audioFileId: Int?
    val isRewardAdRequired: Boolean
    val isPermissionDialogVisible: Boolean
    /**
     * False shows the permission popup and battery optimization screen instead of the start-route
     * message.
     */
    val isRouteDownloaded: Boolean
    val routeId: Int
    val products: List<PartnerProduct>
    val productsPaging: PaginationState
    val isTourRunning: Boolean
    val priceCurrency: String?
    val totalCount: Int
}
