package app.guide.places

import app.model2.Route

/**
 * What the places tab shows: the listed places, the sort sheet and the chosen sort, the
 * location-permission dialog and the selected tab (0 all places, 1 liked places).
 */
data class GuideUiState(
    val places: List<Route>,
    val sheetVisible: Boolean,
    val selectedSort: String,
    val showPermissionDialog: Boolean,
    val selectedTab: Int,
)
