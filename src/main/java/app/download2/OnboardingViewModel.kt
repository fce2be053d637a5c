package app.download2

import androidx.lifecycle.ViewModel
import app.download.PrefsRepository
import app.guide.AnalyticsService

/** The onboarding's view model as the component builds it; no screen asks for it. */
class OnboardingViewModel(
    private val preferenceRepository: PrefsRepository,
    private val analyticsService: AnalyticsService,
) : ViewModel()
