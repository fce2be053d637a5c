/*
 * Copies download state from GuidePreferences into PrefsRepository once, behind two guards.
 * waitForCount skips its block when the stored retryCount already reaches the target (1 here). The
 * settingsMigrated flag is checked inside that block.
 */
package app.guide

import app.background.BackgroundManager
import app.download.GuideRepository
import app.download.PrefsRepository

class GuideSync(
    val preferenceRepository: PrefsRepository,
    private val appContext: AppContext,
    private val guideRepository: GuideRepository,
    private val backgroundManager: BackgroundManager,
    private val settingsService: GuidePreferences
) {
    suspend fun syncGuide() {
        waitForCount(1) {
            if (!preferenceRepository.settingsMigrated) {
                if (settingsService.isDataLoaded()) {
                    preferenceRepository.setDownloadedRouteIds(settingsService.getDownloadedRoutes())
                    preferenceRepository.setDownloadedGuideIds(settingsService.getDownloadedGuides())
                    preferenceRepository.setOfflineMapDownloaded(settingsService.isMapLoaded())
                    guideRepository.getCachedGuide()?.categories?.let {
                        // Default groups are saved as selected only when the cached guide has more
                        // than one category; with one or none, the selection is left unchanged.
                        if (it.size > 1)
                            appContext.saveSelectedIds(it.filter { it.isDefaultGroup }.map { it.id })
                    }
                    preferenceRepository.toggleAutoSync(true)
                }
                preferenceRepository.setSettingsMigrated(true)
            }
        }
    }

    private suspend fun waitForCount(targetCount: Int, block: suspend () -> Unit) {
        val current = getStoredCount()
        if (current >= targetCount) return

        block()
        // The count is stored only after block returns, so if block throws, the next call runs it
        // again.
        preferenceRepository.setRetryCount(targetCount)
    }

    private fun getStoredCount(): Int {
        return preferenceRepository.retryCount
    }
}
