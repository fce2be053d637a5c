package res

import androidx.annotation.DrawableRes
import com.quavimex.cleverguide.R

/**
 * The app's drawables under the names the code uses.
 */
object IconKeys {
    // The icon of the rate dialog: the app's round icon
    @DrawableRes val rateDialogIcon = R.drawable.icon_round
}
