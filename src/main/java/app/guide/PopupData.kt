/*
 * Carries everything a collector of requestFlow needs to draw one dialog, plus the continuation it
 * must resume with a PopupResult to unblock the suspended caller.
 */
package app.guide

import app.icons.FaIconType
import app.icons.IconRegistry
import app.model2.PopupResult
import kotlinx.coroutines.CancellableContinuation

data class PopupData(
    val content: String,
    val agreeLabel: String,
    val continuation: CancellableContinuation<PopupResult>,
    val title: String = "",
    val disagreeLabel: String = "",
    val icon: FaIconType = IconRegistry.getIcon20(),
    val isProgress: Boolean = false,
    val widthEqual: Boolean = true,
    val items: List<String> = emptyList(),
    val closeOnBackPressed: Boolean = false
)
