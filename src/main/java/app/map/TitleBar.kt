/*
 * Draws a header: a full-width row holding a gray icon and the bold title, followed by a thin gray
 * divider. Tapping anywhere in the row calls showBottomSheet. Padding comes from the dims read
 * from LocalDensity.
 */
package app.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconRegistry
import app.icons.AppIcon
import app.theme.LocalDensity

/**
 * The row and the divider are emitted as two siblings, so the caller's layout decides how they are
 * arranged; inside a Column, the divider lies below the row.
 */
@Composable
fun drawTitleBar(title: String, showBottomSheet : () -> Unit){
    val dims = LocalDensity.current
    // The clickable modifier covers the whole full-width row, so tapping either the icon or the
    // title opens the sheet.
    Row (modifier = Modifier
        .fillMaxWidth()
        .clickable { showBottomSheet() }){
        AppIcon(
            IconRegistry.titleIcon,
            modifier = Modifier.padding(start = dims.paddingMedium, top = dims.titlePadding),
            size = 30.dp,
            tint = Color.Gray.copy(alpha = .7f)
        )
        // The title's bottom padding reuses the cornerRadius dimension as its spacing value.
        Text(
            text = title,
            modifier = Modifier.padding(start = dims.titlePadding, top = dims.titlePadding, bottom = dims.cornerRadius),
            color = MaterialTheme.colors.onBackground,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
    // Divider line under the title row.
    Box(modifier = Modifier
        .height(1.dp)
        .fillMaxWidth()
        .background(color = Color.Gray.copy(alpha = .25f)))
}
