/*
 * Renders the map screen's top bar, which switches between a title with action icons and an inline
 * search field depending on the navigator's dialogVisible state. Typing sends each new text as a
 * FilterSearch action. The clear button empties the field, sends an empty search and hides the
 * dialog. The search text is remembered above both branches, so it survives switching between
 * them. The title is measured at its natural width first, so its font can shrink to fit the space
 * left in the bar.
 */
package app.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.List
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.guide.NavTarget
import app.guide.Filter
import app.icons.AppIcon
import app.icons.IconRegistry
import app.main.LocalMainViewModel as LocalAppState
import app.map.MapTab
import app.theme.LocalDensity as LocalDimensions

/**
 * Measures [viewToMeasure] without constraints and passes its width to [content].
 */
@Composable
fun RowScope.composeMeasuredView(
    viewToMeasure: @Composable () -> Unit,
    content: @Composable (Dp) -> Unit
) {
    // weight(1f) gives this layout the row width left after the other items. wrapContentWidth lets
    // the content be narrower than that width and sit centred in it.
    SubcomposeLayout(Modifier.weight(1f).wrapContentWidth()) { constraints ->
        val measuredWidth = subcompose("viewToMeasure", viewToMeasure)[0]
            .measure(Constraints()).width.toDp()
        // Content is subcomposed only after the first measurement, so it receives measuredWidth.
        // viewToMeasure was measured with an empty Constraints(), which is unbounded, so that
        // width is its full single-line width. Content is measured with the real incoming
        // constraints. Only the first measurable of each slot is used.
        val contentPlaceable = subcompose("content") {
            content(measuredWidth)
        }[0].measure(constraints)
        // The layout takes the content's size, and only the content is placed. The measured view
        // is never placed, so it is never drawn.
        layout(contentPlaceable.width, contentPlaceable.height) {
            contentPlaceable.place(0, 0)
        }
    }
}

/**
 * Standard title without soft wrapping.
 */
@Composable
fun searchTitle(
    title: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp
) {
    // With softWrap off, the text breaks only at explicit newlines, so maxLines = 2 only matters
    // for titles that contain one. A line wider than the space ends in an ellipsis.
    Text(
        title,
        modifier
            .padding(LocalDimensions.current.paddingSmall),
        color = Color.White,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 2
    )
}

/**
 * Top bar that shows either the title with its action icons or a search field,
 * depending on the search state of the app.
 */
@Composable
fun searchTopBar(
    selectedTab: MapTab,
    title: String,
    onBackClicked: () -> Unit,
    showFilterIcon: Boolean,
) {
    // The back button and mode switch below read the navigator from this composition local.
    // Reading dialogVisible.value during composition makes the bar recompose when the dialog is
    // shown or hidden.
    val appState = LocalAppState.current
    val isPlaces = selectedTab == MapTab.PLACES
    val isMap = selectedTab == MapTab.MAP
    val dimensions = LocalDimensions.current
    // This is remembered outside the dialog branch, so the typed text stays after the field is
    // hidden. That lets the search icon be tinted while a search is still applied.
    val text = remember { mutableStateOf(TextFieldValue("")) }

    TopAppBar(
        modifier = Modifier.wrapContentWidth(),
        elevation = 6.dp
    ) {
        // The back button is outside the branch, so it appears in both modes.
        IconButton(onClick = { onBackClicked() }) {
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
        if (appState.navigator.dialogVisible.value) {
            // These are remembered inside the branch. They are created fresh each time the search
            // field appears and dropped when it is hidden.
            val focusRequester = remember { FocusRequester() }
            val hasFocus = remember { mutableStateOf(false) }
            Box(
                Modifier.padding(start = dimensions.paddingStart, end = dimensions.paddingEnd)
            ) {
                val keyboardController = LocalSoftwareKeyboardController.current
                BasicTextField(
                    value = text.value,
                    onValueChange = { newText ->
                        text.value = newText
                        appState.navigator.sendAction(Filter.FilterSearch(newText.text))
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged { hasFocus.value = it.isFocused }
                        .align(Alignment.Center),
                    textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
                    keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.Center) {
                            // Placeholder while the field is empty
                            if (text.value.text.isEmpty()) {
                                // The placeholder text is drawn in the same Box as the inner
                                // field, and only while the text is empty.
                                Text(
                                    "\u041d\u0430\u0447\u0430\u0442\u044c \u043f\u043e\u0438\u0441\u043a...",
                                    Modifier.align(Alignment.Center)
                                )
                            }
                            // The decorationBox must call innerTextField, or no editable text is
                            // shown.
                            innerTextField()
                            // Underline below the field
                            Box(
                                Modifier
                                    .align(Alignment.BottomStart)
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(Color.White)
                                    .padding(end = dimensions.paddingTiny)
                            )
                        }
                    }
                )
                // Clicking this clears the field, sends an empty FilterSearch so the list is no
                // longer filtered, and then hides the dialog. Because the text is now empty, the
                // search icon shows white again in title mode.
                Box(
                    Modifier
                        .clip(CircleShape)
                        .size(25.dp)
                        .clickable {
                            text.value = TextFieldValue()
                            appState.navigator.sendAction(Filter.FilterSearch(""))
                            appState.navigator.hideDialog()
                        }
                        .align(Alignment.CenterEnd)
                ) {
                    AppIcon(
                        IconRegistry.clear,
                        Modifier.align(Alignment.Center).padding(dimensions.paddingSmall),
                        28.dp,
                        Color.White
                    )
                }
            }
            // SideEffect runs after every successful composition. Whenever the field is composed
            // without focus, it requests focus again. So the field takes focus as soon as it
            // appears, and again on any later recomposition after focus has moved away.
            SideEffect {
                if (!hasFocus.value) {
                    focusRequester.requestFocus()
                }
            }
        } else {
            // searchTitle is measured once at its default 16sp, unconstrained, to get the title's
            // natural width for the font choice below.
            composeMeasuredView(
                viewToMeasure = { searchTitle(title) },
                content = { measuredWidth ->
                    BoxWithConstraints(
                        Modifier.weight(1f).wrapContentWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Smaller font when the title is wider than the available space
                        val fontSize = if (measuredWidth > maxWidth) 14.sp else 16.sp
                        // For example, a title 240dp wide in a maxWidth of 200dp drops to 14sp.
                        // One 180dp wide keeps 16sp. At 14sp it may still not fit, and then the
                        // ellipsis applies.
                        Box(contentAlignment = Alignment.Center) {
                            searchTitle(title, fontSize = fontSize)
                        }
                    }
                }
            )
            // Clicking this calls showDialog. On the next recomposition dialogVisible is true, and
            // the bar switches to the search field, which then requests focus.
            Box(
                Modifier
                    .size(35.dp)
                    .clip(CircleShape)
                    .clickable { appState.navigator.showDialog() }
            ) {
                // The secondary colour marks an applied search (text kept in the field) while the
                // field is hidden.
                AppIcon(
                    IconRegistry.search,
                    Modifier.align(Alignment.Center).padding(dimensions.paddingSmall),
                    25.dp,
                    if (text.value.text.isNotEmpty()) MaterialTheme.colors.secondary else Color.White
                )
            }
            // The places action only appears on the PLACES tab and sends a PendingFilter action to
            // the navigator.
            if (isPlaces) {
                Box(
                    Modifier
                        .size(35.dp)
                        .clip(CircleShape)
                        .clickable { appState.navigator.sendAction(Filter.PendingFilter) }
                ) {
                    AppIcon(
                        IconRegistry.placesAction,
                        Modifier.align(Alignment.Center).padding(dimensions.paddingSmall),
                        25.dp,
                        Color.White
                    )
                }
            }
            // The filter entry appears only on the map tab, and only when showFilterIcon is set.
            if (isMap && showFilterIcon) {
                // The filter screen is opened by navigating to the label of RouteMapFilterTarget.
                IconButton(onClick = { appState.navigator.navigateTo(NavTarget.RouteMapFilterTarget.label) }) {
                    Icon(Icons.Filled.List, contentDescription = null)
                }
            }
        }
    }
}
