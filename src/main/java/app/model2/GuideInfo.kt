/*
 * Holds guide identity plus Compose state for its action text and enabled flag.
 */
package app.model2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class GuideInfo(
    val guideId: Int, val guideName: String, private val guideAction: String, private val enabled: Boolean
) {
    /**
     * Seeded from the constructor values; later changes live only in these states.
     */
    val guideActionState: MutableState<String> = mutableStateOf(guideAction)
    val enabledState: MutableState<Boolean> = mutableStateOf(enabled)
}
