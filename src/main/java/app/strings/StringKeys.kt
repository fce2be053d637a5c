package app.strings

import androidx.annotation.StringRes
import com.quavimex.cleverguide.R

/**
 * The app's string resources under the names the code uses.
 */
object StringKeys {
    // Download notification stages
    @StringRes val DATA_LABEL = R.string.download_status_data
    @StringRes val INSTALL_LABEL = R.string.download_status_install
    @StringRes val DEFAULT_LABEL = R.string.download_status_default
}
