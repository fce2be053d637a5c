package app.partner

import androidx.compose.runtime.mutableStateOf
import app.model2.PartnerProduct
import app.bridevia.PaginationState

/**
 * Each field is held in Compose mutable state, so composables reading a getter recompose when its
 * setter runs. Products start empty, the price currency null, the total count at 0 and the
 * products paging at PaginationState defaults.
 */
class PartnerUiStateImpl(
    imagePaths: List<String>,
    audioFileId: Int?,
    description: String?,
    initialTourRunning: Boolean,
    isRouteDownloaded: Boolean,
    routeId: Int,
    initialPermissionDialogVisible: Boolean = false,
): PartnerUiState {
    private val _imagePaths = mutableStateOf(imagePaths)
    override val imagePaths: List<String> get() = _imagePaths.value
    
    private val _description = mutableStateOf(description)
    override val description: String? get() = _description.value
    
    private val _audioFileId = mutableStateOf(audioFileId)
    override val audioFileId: Int? get() = _audioFileId.value
    
    /**
     * isTourRunning picks which message text the downloaded-route overlay shows.
     */
    private val _isTourRunning = mutableStateOf(initialTourRunning)
    override val isTourRunning: Boolean get() = _isTourRunning.value
    
    private val _isRewardAdRequired = mutableStateOf(false)
    override val isRewardAdRequired: Boolean get() = _isRewardAdRequired.value
    
    private val _isPermissionDialogVisible = mutableStateOf(initialPermissionDialogVisible)
    override val isPermissionDialogVisible: Boolean get() = _isPermissionDialogVisible.value

    /**
     * This backs isRouteDownloaded, and setRouteDownloaded writes it.
     */
    private val _isRouteDownloaded = mutableStateOf(isRouteDownloaded)
    override val isRouteDownloaded: Boolean get() = _isRouteDownloaded.value

    private val _routeId = mutableStateOf(routeId)
    override val routeId: Int get() = _routeId.value

    private val _products = mutableStateOf(emptyList<PartnerProduct>())
    override val products: List<PartnerProduct> get() = _products.value

    private val _priceCurrency = mutableStateOf<String?>(null)
    override val priceCurrency: String? get() = _priceCurrency.value

    private val _totalCount = mutableStateOf(0)
    override val totalCount: Int get() = _totalCount.value

    private val _isDialogVisible = mutableStateOf(false)

    fun setDialogVisible(visible: Boolean) {
        _isDialogVisible.value = visible
    }

    /**
     * This replaces the whole list, and pages are not merged here.
     */
    fun setProducts(products: List<PartnerProduct>) {
        this._products.value = products
    }

    fun setTotalCount(totalCount: Int) {
        this._totalCount.value = totalCount
    }

    private val _productsPaging = mutableStateOf(PaginationState())
    override val productsPaging: PaginationState get() = _productsPaging.value

    fun setProductsPaging(value: PaginationState) {
        this._productsPaging.value = value
    }

    fun setPriceCurrency(priceCurrency: String?) {
        this._priceCurrency.value = priceCurrency
    }

    fun setRouteDownloaded(routeDownloaded: Boolean) {
        this._isRouteDownloaded.value = routeDownloaded
    }

    /**
     * True shows the orientation permission dialog in PartnerScreenContent, which uses
     * isPermissionDialogVisible as its visibility.
     */
    fun setPermissionDialogVisible(visible: Boolean) {
        this._isPermissionDialogVisible.value = visible
    }

    fun setRewardAdRequired(state: Boolean) {
        this._isRewardAdRequired.value = state
    }

    fun setTourRunning(tourRunning: Boolean) {
        _isTourRunning.value = tourRunning
    }
}
