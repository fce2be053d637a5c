package app.download.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun AnimatedPermissionPopup(
    resourceId: Int,
    reload: Boolean = false,
    isNetworkOn: Boolean,
    modifier: Modifier
) {
    // پس از اولین اجرا true می‌شود تا پنجره با انیمیشن ظاهر شود
    val isFirstPassDone = remember { mutableStateOf(false) }

    // شرط نهایی: اجرای اولیه انجام شده باشد و اینترنت وصل باشد
    val isVisible = isFirstPassDone.value && isNetworkOn

    // انیمیشن بازشدن با کمی جهش (Spring)
    val enterTransition = slideInVertically(
        spring(
            dampingRatio = 0.4f,
            stiffness = 200f
        ),
        { it }
    )

    // انیمیشن بستن (Tween)
    val exitTransition = slideOutVertically(
        tween(durationMillis = 150, easing = LinearEasing),
        { it }
    )

    // Shown only after that first pass and while the network is on. Losing the network plays the
    // exit animation.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier.fillMaxWidth(),
        enter = enterTransition,
        exit = exitTransition
    ) {
        PermissionSection(resourceId, reload, modifier)
    }

    // Keyed on the flag, so it flips to true once after the first composition. The popup therefore
    // starts hidden and then animates in, rather than appearing already visible.
    LaunchedEffect(isFirstPassDone.value) {
        isFirstPassDone.value = true
    }
}
