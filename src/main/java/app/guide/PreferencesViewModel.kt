package app.guide

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import app.download.PrefsRepository
import kotlinx.coroutines.runBlocking

class PreferencesViewModel(
		val preferenceRepository: PrefsRepository
	)
{

// [isEnabled] RETURNS THE STORED STATE OF THE SWITCH
	fun isEnabled() = preferenceRepository.vibrate
	val loading = mutableStateOf(false)
	val language get() = preferenceRepository.localeLanguage
	val selectedIdsFlow get() = preferenceRepository.selectedCategoryIdsFlow
	val contentLanguage get() = preferenceRepository.language
// TRUE WHILE THE MENU IS EXPANDED
	val expanded = mutableStateOf(false)
// THE CURRENT ACTIVITY, SET BY MainActivity; ALSO READ AS [activity] AND [currentActivity]
	val activityState = mutableStateOf<Activity?>(null)
	val activity get() = activityState
	val currentActivity get() = activityState
	fun currentActivity() = activityState
	// device: whether the activity is in the foreground (set by MainViewModel.setForeground), and
	// the activity under the names PopupController reads
	val foreground = mutableStateOf(false)
	val activityFlow get() = activityState
	val resumedFlow get() = foreground
// TRUE WHEN ROUTE PLACES ARE LISTED IN REVERSE ORDER
	val reversedOrder = mutableStateOf(false)
// TRUE ONCE A TOUR HAS BEEN STARTED IN THIS RUN OF THE APP
	var isTourStarted = false

	/**
	 * THE CONTENT FOLDER SUFFIX: THE GUIDE'S LANGUAGE, E.G. "ru" FOR "4006.ru".
	 */
	fun getContentId() = contentLanguage

	/**
	 * E.G. [3, 5] IS STORED AS "3, 5".
	 */
	suspend fun saveSelectedIds(selected: List<Int>) {
		preferenceRepository.setSelectedCategoryIds(selected.joinToString())
	}
	/**
	 * SPLITS ON ", ", THE DEFAULT joinToString SEPARATOR, SO IT READS WHAT [saveSelectedIds]
	 * WRITES; NON-NUMERIC PARTS AND DUPLICATES ARE DROPPED, E.G. "3, 3, x" GIVES [3].
	 */
	fun selectedIds() = preferenceRepository.selectedCategoryIds
		.split(", ")
		.mapNotNull { it.toIntOrNull() }
		.distinct()
// FUNCTION THAT SAVES THE CONTENT LANGUAGE
	fun setContentLanguage(code: String) {
		// BLOCKS THE CALLING THREAD UNTIL THE SAVE FINISHES.
		runBlocking {
			preferenceRepository.saveLanguage(code)
		}
	}
// FUNCTION THAT UPDATES THE STATE OF [isEnabled]
	fun setEnabled(value: Boolean) {
		// BLOCKS THE CALLING THREAD UNTIL THE SAVE FINISHES.
		runBlocking {
			preferenceRepository.setVibrate(value)
		}
	}

// SAVE THE SELECTED [language]
	fun setLanguageCode(code: String) {
		// BLOCKS THE CALLING THREAD UNTIL THE SAVE FINISHES.
		runBlocking {
			preferenceRepository.setLocaleLanguage(code)
		}
	}

	/**
	 * PARSE A STRING CONTAINING NUMBERS SEPARATED BY COMMAS AND RETURN TRUE IF [since]
	 * CONTAINS [number]
	 */
	private fun containsNumber(
		since: String,
		number: Int
	) = since.split(',')
		.any { it == number.toString() }

	/**
	 * TRUE IF [id] IS LISTED IN [PrefsRepository.downloadedGuideIds]
	 */
	fun isGuideDownloaded(id: Int) = containsNumber(preferenceRepository.downloadedGuideIds, id)

	/**
	 * TRUE IF [id] IS LISTED IN [PrefsRepository.downloadedRouteIds]
	 */
	fun isRouteDownloaded(id: Int) = containsNumber(preferenceRepository.downloadedRouteIds, id)
}
