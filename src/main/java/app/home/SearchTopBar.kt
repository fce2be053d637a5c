/*
 * Renders the app's top bar, which switches between a title row and an inline search field
 * depending on whether the navigator's dialog is visible. Typing in the field sends the current
 * text to the navigator as a search filter action. The clear button resets the text, sends an
 * empty search and hides the dialog, which returns the bar to title mode. In title mode the bar
 * offers a filter-reset button on the places tab, and a map-filter button on the map tab when
 * categories exist. The settings button shows in both modes.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.guide.Filter
import app.map.MapTab
import app.theme.LocalDensity
import app.icons.AppIcon as IconImage
import app.icons.IconRegistry
import app.main.LocalMainViewModel

/**
 * The opt-in covers LocalSoftwareKeyboardController, which is used to hide the keyboard on Done.
 * The two callbacks go straight to click handlers, while every other action is sent through the
 * navigator from LocalMainViewModel.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun drawTopBar(
    selectedTab: MapTab,
    hasCategories: Boolean,
    goToSettings: () -> Unit,
    goToMapFilter: () -> Unit,
) {
    val appState = LocalMainViewModel.current
    val appTitle = stringResource(id = R.string.app_name)
    val isPlacesTab = selectedTab == MapTab.PLACES
    // The filter button needs both the MAP tab and hasCategories.
    val showMapFilter = selectedTab == MapTab.MAP && hasCategories
    val dimens = LocalDensity.current
    // This is remembered outside the search branch, so the typed text outlives leaving search
    // mode. Only the clear button resets it, so reopening search after the dialog is hidden some
    // other way shows the earlier text.
    val searchText = remember { mutableStateOf(TextFieldValue("")) }

    // This is read on each composition: true shows the search field, and false shows the title row
    // with its buttons.
    val isSearchMode = appState.navigator.dialogVisible.value
    val elevation = 6.dp

    TopAppBar(
        modifier = Modifier.height(58.dp),
        elevation = elevation,
    ) {
        Box(
            Modifier
                .clip(CircleShape)
                .clickable { goToSettings() }
        ) {
            IconImage(
                IconRegistry.settings,
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(dimens.iconPadding),
                28.dp,
                Color.White,
            )
        }
        if (isSearchMode) {
            // These are remembered inside the if branch, so a fresh requester and focus flag are
            // created each time search mode is entered. That lets the SideEffect below focus the
            // new field again.
            val focusRequester = remember { FocusRequester() }
            val focused = remember { mutableStateOf(false) }
            Box(
                Modifier
                    .padding(start = dimens.searchStartPadding, end = dimens.searchEndPadding)
            ) {
                val keyboardController = LocalSoftwareKeyboardController.current
                BasicTextField(
                    value = searchText.value,
                    onValueChange = { v: TextFieldValue ->
                        searchText.value = v
                        appState.navigator.sendAction(
                            Filter.FilterSearch(v.text)
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged { focused.value = it.isFocused }
                        .align(Alignment.CenterStart),
                    textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                        },
                    ),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder shows only while the text is empty, and it is drawn
                            // beneath innerTextField in the same Box.
                            if (searchText.value.text.isEmpty()) {
                                Text("Начать поиск...", Modifier.align(Alignment.CenterStart))
                            }
                            innerTextField()
                            // Underline below the search field
                            Box(
                                Modifier
                                    .align(Alignment.BottomCenter)
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .padding(end = dimens.underlineEndPadding)
                                    .background(Color.White)
                            )
                        }
                    },
                )
                Box(
                    Modifier
                        .clip(CircleShape)
                        .size(25.dp)
                        .clickable {
                            // The order of steps is: the text clears locally, then the empty
                            // FilterSearch drops the search filter, then hideDialog leaves search
                            // mode, so this whole branch leaves composition.
                            searchText.value = TextFieldValue()
                            appState.navigator.sendAction(Filter.FilterSearch(""))
                            appState.navigator.hideDialog()
                        }
                        .align(Alignment.CenterEnd)
                ) {
                    IconImage(
                        IconRegistry.clear,
                        Modifier
                            .align(Alignment.CenterStart)
                            .padding(dimens.iconPadding),
                        28.dp,
                        Color.White,
                    )
                }
            }
            // Focus the search field as soon as it is shown
            SideEffect {
                // SideEffect runs after every successful composition of this branch. The check
                // avoids requesting focus again while the field already has it. If focus moves
                // away, the next recomposition requests it again.
                if (!focused.value) {
                    focusRequester.requestFocus()
                }
            }
        } else {
            Text(
                text = appTitle,
                modifier = Modifier
                    .padding(dimens.iconPadding)
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            if (isPlacesTab) {
                Box(
                    Modifier
                        .size(45.dp)
                        .clip(CircleShape)
                        .clickable {
                            // This sends UnsetFilter on its own and does not touch searchText,
                            // which is only shown in search mode.
                            appState.navigator.sendAction(
                                Filter.UnsetFilter
                            )
                        }
                ) {
                    IconImage(
                        IconRegistry.clearFilter,
                        Modifier
                            .align(Alignment.CenterStart)
                            .padding(dimens.iconPadding),
                        28.dp,
                        Color.White,
                    )
                }
            }
            if (showMapFilter) {
                IconButton(onClick = { goToMapFilter() }) {
                    IconImage(IconRegistry.filter, Modifier, 28.dp, Color.White)
                }
            }
        }
    }
}
