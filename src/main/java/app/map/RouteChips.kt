/*
 * Shows up to two route chips in a row, each a colored rounded box holding a label and the route's
 * count. Tapping a chip passes the route's id, converted to a string, to goToRoute. Sizes, corner
 * radius and spacing come from the dims read from LocalDensity.
 */
package app.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.model2.Badge
import app.theme.LocalDensity

@Composable
fun drawRouteItem(route: Badge,goToRoute: (routeId: String) -> Unit){
    val dims = LocalDensity.current
    // The route's own color string wins over the theme color.
    val color: Color = route.label?.let { Color(android.graphics.Color.parseColor(it)) }?:MaterialTheme.colors.secondary
    Box(
        Modifier
            .size(85.dp)
            .wrapContentSize()
            .clip(RoundedCornerShape(dims.cornerRadius))
            .background(color)
            .clickable {goToRoute(route.id.toString()) }
            .padding(dims.paddingSmall)){
        Text(
            text = stringResource(R.string.route_label) + " "+ route.count,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6
        )
    }
    // The spacer follows every chip, including the last, so the row ends with a trailing gap.
    Spacer(Modifier.size(dims.itemSpacing))
}

@Composable
fun drawRouteList(routes: List<Badge>, modifier: Modifier = Modifier,goToRoute: (routeId: String) -> Unit){
    val dims = LocalDensity.current

    Row(modifier = modifier) {
        // Only the first two routes are drawn. An empty list draws nothing, and a one-item list
        // draws a single chip.
        routes.take(2).forEach{
            drawRouteItem(it,goToRoute)
        }
    }
}
