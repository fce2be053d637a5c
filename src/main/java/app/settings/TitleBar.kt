/*
 * Draws a top app bar of fixed height with a back arrow on the left and the title on the right.
 * The arrow only forwards taps to the caller's callback. The title is bold white text, centered in
 * whatever width the button leaves. Padding comes from the theme values read through LocalDensity.
 */
package app.settings

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.main.LocalMainViewModel
import app.theme.LocalDensity

@Composable
fun TitleBar(title: String, onBackClicked: () -> Unit) {
    val mainViewModel = LocalMainViewModel.current
    val dimens = LocalDensity.current

    val elevation = 6.dp

    // Height is fixed at 58dp and the bar casts a 6dp shadow.
    TopAppBar(
        modifier = Modifier.height(58.dp),
        elevation = elevation,
    ) {
        IconButton(
            onClick = { onBackClicked() }
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        }


        // weight(1f, true) makes the text fill all the width left after the back button, so the
        // centering applies within that space rather than the whole bar.
        Text(
            text = title,
            modifier = Modifier
                .padding(dimens.paddingSmall)
                .align(Alignment.CenterVertically)
                .weight(1f, true),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = LocalTextStyle.current.copy(textAlign = TextAlign.Center),
        )
    }
}
