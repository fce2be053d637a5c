/*
 * Shows a full-screen, centred offline notice: a bold heading, an explanatory line and a button
 * that calls refresh when tapped. Spacing comes from the app's own LocalDensity composition local
 * rather than Compose's density. Colours are taken from the material MaterialTheme's onBackground,
 * while the button and texts are material3 components.
 */
package app.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.LocalDensity

@Composable
fun NoInternetScreen(refresh: () -> Unit) {
    // Only horizontal padding is applied; the content is centred both vertically and horizontally
    // inside the full screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = LocalDensity.current.paddingExtraLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Нет интернета",
            color = MaterialTheme.colors.onBackground,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The top and bottom padding separate this line from the heading above and the button
        // below.
        Text(
            text = "Проверьте подключение и попробоуйте снова",
            modifier = Modifier.padding(
                top = LocalDensity.current.paddingSmallerLarge,
                bottom = LocalDensity.current.paddingMedium
            ),
            color = MaterialTheme.colors.onBackground,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp
        )
        // The clip gives the button rounded corners sized by paddingBiggerSmall, on a fixed 150 dp
        // width with the text colour at 25% behind it.
        Button(
            onClick = { refresh() },
            modifier = Modifier
                .clip(RoundedCornerShape(LocalDensity.current.paddingBiggerSmall))
                .width(150.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colors.onBackground.copy(alpha = 0.25f), contentColor = MaterialTheme.colors.onBackground)
        ) {
            // The label inherits the button's contentColor, which is onBackground at full opacity.
            Text(text = "Обновить")
        }
    }
}
