/*
 * Holds composable lambdas for a button's icon and label slots, plus an empty slot. Because they
 * are vals on an object, each reference yields the same lambda instance rather than a new one at
 * each use site.
 */
package app.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.AppIcon
import app.icons.IconRegistry
import com.quavimex.cleverguide.R

object DetailsLambdas {
    /**
     * The icon is tinted with the theme's onPrimary colour at a fixed size of 26dp.
     */
    val buttonIconContent: @Composable RowScope.() -> Unit = {
        AppIcon(IconRegistry.buttonIcon, size = 26.dp, tint = MaterialTheme.colorScheme.onPrimary)
    }

    /**
     * The label colour is fixed white instead of coming from the theme.
     */
    val buttonTextContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.choose_package_button),
            color = Color.White,
            fontSize = 18.sp
        )
    }

    val emptyContent: @Composable () -> Unit = {}
}
