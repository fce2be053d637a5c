package app.helpers

import app.guide.ItemRepository
import app.guide.NetworkChecker
import app.guide.PreferencesViewModel
import com.quavimex.cleverguide.common.base.Resource

/**
 * Loads the currency code of the partner prices and keeps it for the screens that show them.
 */
class ItemLoader(
    private val itemRepository: ItemRepository,
    private val appContext: PreferencesViewModel,
    private val connectivityService: NetworkChecker
) {
    /**
     * Null until a load succeeds, e.g. "RUB".
     */
    var currencyCode: String? = null
        private set

    fun getPriceCurrency(): String? = currencyCode

    /**
     * Asks the server on every call while the device is online (the scheduled refresh); a failure
     * keeps the last known code.
     */
    suspend fun load() {
        if (!connectivityService.hasInternetConnection()) return
        itemRepository.fetchPriceCurrency().collect { result ->
            if (result is Resource.Success) currencyCode = result.data
        }
    }
}
