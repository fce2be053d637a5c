/*
 * Holds the drawable, title and description for one onboarding page.
 */
package app.download2

import androidx.annotation.DrawableRes

class OnboardingItem(
    @param:DrawableRes val imageResId: Int,
    val title: String,
    val description: String
)
