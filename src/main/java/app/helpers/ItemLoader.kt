package app.helpers

import app.guide.ItemRepository
import app.guide.NetworkChecker
import app.guide.PreferencesViewModel
import com.quavimex.cleverguide.common.base.Resource

/**
 * Loads the currency code of the partner prices once and keeps it for the screens that show them.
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
     * Asks the server only while no code is known and the device is online; a failure leaves the
     * code unknown, so the next call tries again.
     */
    suspend fun load() {
        if (currencyCode != null || !connectivityService.hasInternetConnection()) return
        itemRepository.fetchTitle().collect { result ->
            if (result is Resource.Success) currencyCode = result.data
        }
    }
}
