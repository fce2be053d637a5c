/*
 * Shows an indeterminate progress spinner with a text label under it, centred in a padded column.
 * The label defaults to the loading string and can be swapped through labelRes.
 */
package app.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quavimex.cleverguide.R
import app.theme.LocalDensity

@Composable
fun LabelText(modifier: Modifier = Modifier, labelRes: Int = R.string.loading) {
    val dim = LocalDensity.current

    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No progress value is passed, so the spinner is indeterminate and keeps animating while
        // it is composed.
        CircularProgressIndicator()
        // labelRes must be a string resource id; the label sits a small themed gap below the
        // spinner and uses the onPrimary colour.
        Text(
            stringResource(labelRes),
            Modifier.padding(top = dim.paddingSmall),
            color = MaterialTheme.colors.onPrimary,
        )
    }
}
