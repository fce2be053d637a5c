/*
 * Draws one full-width summary row for partner product details. The left side shows a label built
 * from a string resource, a type suffix and the tour count. The right side shows an icon pushed to
 * the edge by SpaceBetween. Both sides share the caller's horizontal padding and the
 * background-facing text colour.
 */
package app.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.icons.AppIcon
import app.icons.IconRegistry
import app.model2.PartnerProductDetails
import app.theme.LocalDensity
import androidx.compose.material3.MaterialTheme
import com.quavimex.cleverguide.R

@Composable
fun summaryRow(details: PartnerProductDetails, padding: Dp) {
    // Vertical padding comes from the app theme's own LocalDensity, not Compose's density local.
    val dim = LocalDensity.current
    // the row stands on the page, so it takes the page's text colour
    val textColor = MaterialTheme.colorScheme.onBackground
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier.fillMaxWidth()
    ) {
        // typeSuffix is appended directly after the title with no separator, and the tour count
        // follows a middle dot with a trailing space.
        Text(
            text = "${stringResource(R.string.details_tour_container_title)}${typeSuffix(details.guideType, details.type)} · ${details.guideNumberOfTours} ",
            modifier = Modifier
                .padding(vertical = dim.verticalPadding)
                .padding(start = padding),
            color = textColor
        )
        AppIcon(
            IconRegistry.icon40,
            Modifier.padding(end = padding),
            24.dp,
            textColor
        )
    }
}
