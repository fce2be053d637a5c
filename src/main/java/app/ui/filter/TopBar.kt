/*
 * Draws a 58 dp high app bar with 6 dp elevation. It holds a back-arrow button that calls
 * onBackClicked and a bold, white, 18 sp title that fills the rest of the row. Its end padding and
 * title padding come from the LocalDensity composition local.
 */
package app.ui.filter

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.LocalDensity
import app.main.LocalMainViewModel

@Composable
fun TopBar(
    onBackClicked: () -> Unit,
) {
    val appearance = LocalMainViewModel.current
    val dimensions = LocalDensity.current
    val elevation = 6.dp

    TopAppBar(
        modifier = Modifier
            .height(58.dp)
            .padding(end = dimensions.topBarEndPadding),
        elevation = elevation,
    ) {
        IconButton(
            onClick = { onBackClicked() },
        ) {
            val icon = Icons.Outlined.ArrowBack

            // With contentDescription set to null, accessibility services get no label for the
            // back button.
            Icon(
                imageVector = icon,
                contentDescription = null,
            )
        }
        // The title string is looked up by a numeric resource id. weight(1f, true) makes it fill
        // all the width left after the icon button.
        Text(
            text = stringResource(2131821176),
            modifier = Modifier
                .padding(dimensions.topBarTitlePadding)
                .align(Alignment.CenterVertically)
                .weight(1f, true),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
