package app.home.list

import androidx.compose.foundation.ScrollState
import androidx.lifecycle.ViewModel
import app.download.GuideRepository
import app.guide.FileStorage

/**
 * What the home tab shows of the main guide: its images ([header]), its name ([results]) and its
 * description ([filters]).
 */
class HomeListState(
    val header: List<String>,
    val results: String,
    val filters: String?,
)

/**
 * The home tab's view model: reads the main guide once, when it is created.
 */
class HomeListViewModel(
    guideRepository: GuideRepository,
    fileService: FileStorage,
) : ViewModel() {
    /** Kept here so the scroll position outlives the tab while another one is shown. */
    val scrollState = ScrollState(0)

    val state: HomeListState = guideRepository.getGuide().let { guide ->
        HomeListState(
            header = guide.images.map { fileService.getImagePath(it) },
            results = guide.name,
            // A missing short description falls back to the text stored with the guide.
            filters = guide.shortDescription.takeUnless { it.isNullOrEmpty() }
                ?: fileService.readPrimaryPayload(guide.id),
        )
    }
}
