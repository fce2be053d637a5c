/*
 * Shows a single on/off setting below a top bar with a back arrow. RouteMapFilterScreen gets
 * RouteMapFilterViewModel from Hilt and hands it to RouteMapFilterContent, which takes the view
 * model as a parameter. The switch shows viewModel.enabledState and sends each toggle to
 * onCheckedStateChange, which updates that state at once and saves the value. The back arrow calls
 * goBack. The whole column fills the screen and is painted with the theme background.
 */
package app.ui.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavimex.cleverguide.R
import app.theme.LocalDensity

@Composable
fun RouteMapFilterScreen() {
    RouteMapFilterContent(
        viewModel = hiltViewModel(),
    )
}

@Composable
fun RouteMapFilterContent(
    viewModel: RouteMapFilterViewModel,
) {
    // Padding sizes are read from the LocalDensity composition local.
    val dimensions = LocalDensity.current

    Column(
        modifier = Modifier
            .background(MaterialTheme.colors.background)
            .fillMaxSize(),
    ) {
        TopBar(onBackClicked = viewModel::goBack)

        Row(
            modifier = Modifier.padding(dimensions.paddingMedium),
        ) {
            // weight(1f) lets the label take all the width the switch leaves, so the switch sits
            // at the end of the row, with the label centred vertically.
            Text(
                text = stringResource(R.string.settings_connected_apps_title),
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically),
                color = MaterialTheme.colors.onBackground,
            )

            // Reading .value during composition subscribes this composable, so updates from the
            // preference flow or from a toggle recompose the switch.
            val enabledState = viewModel.enabledState.value
            Switch(
                checked = enabledState,
                onCheckedChange = viewModel::onCheckedStateChange,
                modifier = Modifier.width(50.dp),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.colors.primary,
                    checkedTrackColor = MaterialTheme.colors.primary.copy(alpha = 0.6f),
                    uncheckedThumbColor = MaterialTheme.colors.primary,
                    uncheckedTrackColor = Color.Gray,
                ),
            )
        }
    }
}
