/*
 * Builds the Compose settings screen. SettingsScreen gets a SettingsViewModel from Hilt and passes
 * it to SettingsScreenContent. SettingsScreenContent reads the view model's current values and
 * method references and hands them to SettingsScreenLayout as plain parameters. The layout draws a
 * title bar, a header with an image and the app name, a scrollable list of four SettingsItem rows
 * and a version footer. While a download runs it also shows a progress dialog. Because the layout
 * receives only values and lambdas, it holds no state of its own and never touches the view model.
 */
package app.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.icons.FaIconType
import app.icons.IconRegistry
import app.icons.AppIcon as IconView
import app.aldelia.MessageDialog
import app.theme.outline as DividerColor
import com.quavimex.cleverguide.R
import app.theme.LocalDensity

/**
 * One tappable settings row: a primary-tinted leading icon, the label, an optional check icon
 * tinted with the outline color, and a 0.5dp divider drawn underneath.
 */
@Composable
fun SettingsItem(
    text: String,
    icon: FaIconType,
    action: () -> Unit,
    showTrailingIcon: Boolean = false
) {
    // Theme-provided dimension set; only its paddingExtraMedium value is used here, as the row's
    // inner padding.
    val dim = LocalDensity.current

    Column(
        modifier = Modifier
            .wrapContentHeight()
            .clickable(onClick = { action() })
    ) {
        Row(
            modifier = Modifier.padding(dim.paddingExtraMedium),
            horizontalArrangement = Arrangement.Start
        ) {
            IconView(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 0.dp),
                icon = icon,
                size = 24.dp,
                tint = MaterialTheme.colorScheme.primary
            )
            // weight(1f) gives the label all width left over after the icons and their 10dp side
            // paddings, which pushes the optional check icon to the far edge.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 0.dp)
                    .weight(1f),
                text = text,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp
            )
            // Only the offline-map row passes a runtime value here; the other three rows pass
            // false, so they never show the check.
            if (showTrailingIcon) {
                IconView(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 0.dp),
                    icon = IconRegistry.check,
                    size = 24.dp,
                    tint = MaterialTheme.colorScheme.outline
                )
            }
        }
        // divider below the item
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(DividerColor)
        )
    }
}

/**
 * Renders from its parameters alone. Each lambda is forwarded unchanged to the row or title bar
 * that triggers it, so the caller decides what every tap does.
 */
@Composable
internal fun SettingsScreenLayout(
    isOfflineMapDownloaded: Boolean,
    downloadInProgress: Boolean,
    downloadProgress: Float,
    version: String,
    downloadMap: () -> Unit,
    contactUs: () -> Unit,
    rateTheApp: () -> Unit,
    onBackClicked: () -> Unit,
    chooseTheme: () -> Unit
) {

    // Supplies the header and footer paddings; the header image uses its large and medium values.
    val dim = LocalDensity.current

    Column(
        modifier = Modifier
            .systemBarsPadding()
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        TitleBar(title = stringResource(R.string.preferences), onBackClicked = onBackClicked)

        // Holds the header, the weighted scrolling list and the footer in that order. The list's
        // weight(1f) lets it take the height left between the header and footer, so the version
        // text stays at the bottom.
        Column(modifier = Modifier) {
            // header
            Row(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(dim.paddingMedium)
                    .height(130.dp)
                    .fillMaxWidth()
            ) {
                // The height(130.dp) is applied inside the header padding, so the 125dp-tall image
                // fits the 130dp content area with 5dp to spare. Crop fills the 80x125dp box
                // without distortion.
                Image(
                    painter = painterResource(R.drawable.earth),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = dim.paddingLarge, end = dim.paddingMedium)
                        .size(width = 80.dp, height = 125.dp)
                        .align(Alignment.CenterVertically),
                    contentScale = ContentScale.Crop
                )
                Text(
                    text = stringResource(R.string.app_name),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 32.sp
                )
            }

            // settings content
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .background(MaterialTheme.colorScheme.background)
                    .weight(1f)
            ) {

                SettingsItem(
                    text = stringResource(R.string.offline_map),
                    icon = IconRegistry.offline,
                    action = downloadMap, showTrailingIcon = isOfflineMapDownloaded
                )
                SettingsItem(
                    text = stringResource(R.string.rate_app),
                    icon = IconRegistry.rateApp,
                    action = rateTheApp, showTrailingIcon = false
                )
                SettingsItem(
                    text = stringResource(R.string.use_light_theme),
                    icon = IconRegistry.colorTheme,
                    action = chooseTheme, showTrailingIcon = false
                )
                SettingsItem(
                    text = stringResource(R.string.contact),
                    icon = IconRegistry.contact,
                    action = contactUs, showTrailingIcon = false
                )
            }

            // footer
            Text(
                text = version,
                modifier = Modifier.padding(dim.paddingMedium),
                color = MaterialTheme.colorScheme.onBackground
            )
        }

        // The dialog is composed only while downloadInProgress is true. When the flag turns false,
        // the branch leaves composition and the dialog disappears.
        if (downloadInProgress) MessageDialog(
            title = stringResource(R.string.loading),
            description = "",
            progress = downloadProgress
        )
    }
}

/**
 * Maps the view model onto the layout's parameters, keeping SettingsScreenLayout independent of
 * SettingsViewModel.
 */
@Composable
internal fun SettingsScreenContent(viewModel: SettingsViewModel) {
    // These three values are read at composition time and passed down as plain values, not as
    // state holders.
    val isOfflineMapDownloaded = viewModel.isOfflineMapDownloaded.value
    val downloadInProgress = viewModel.isDownloadingOffline.value
    val downloadProgress = viewModel.downloadProgress.value
    // Built once by the view model.
    val version = viewModel.appVersionString

    // Method references bind each callback directly to the view model, so a tap calls the matching
    // view model method with no extra wrapper.
    SettingsScreenLayout(
        isOfflineMapDownloaded = isOfflineMapDownloaded,
        downloadInProgress = downloadInProgress,
        downloadProgress = downloadProgress,
        version = version,
        downloadMap = viewModel::downloadPressed,
        contactUs = viewModel::emailPressed,
        rateTheApp = viewModel::ratePressed,
        onBackClicked = viewModel::onBackPressed,
        chooseTheme = viewModel::changeTheme
    )
}

/**
 * hiltViewModel returns the instance scoped to the current ViewModelStoreOwner. Recompositions
 * therefore reuse the same view model instead of creating a new one.
 */
@Composable
fun SettingsScreen() {
    val viewModel = hiltViewModel<SettingsViewModel>()
    SettingsScreenContent(viewModel)
}
