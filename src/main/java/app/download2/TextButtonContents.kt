/*
 * Supplies two composable RowScope lambdas that draw a string resource as Text in the surrounding
 * content color at reduced opacity.
 */
package app.download2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quavimex.cleverguide.R

// Label contents for the download screen's TextButton slots.
object TextButtonContents {

    /**
     * Copying LocalContentColor keeps the button's themed color; alpha 0.75f dims it to three
     * quarters opacity.
     */
    val firstLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.removeAll),
            color = LocalContentColor.current.copy(alpha = 0.75f)
        )
    }

    val secondLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.select_folder),
            color = LocalContentColor.current.copy(alpha = 0.75f)
        )
    }
}
