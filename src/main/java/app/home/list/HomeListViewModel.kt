package app.home.list

import androidx.compose.foundation.ScrollState
import androidx.lifecycle.ViewModel
import app.download.GuideRepository
import app.guide.FileStorage

/**
 * What the home tab shows of the main guide: its images ([imagePaths]), its name ([title]) and its
 * description ([description]).
 */
class HomeListState(
    val imagePaths: List<String>,
    val title: String,
    val description: String?,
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
            imagePaths = guide.images.map { fileService.getImagePath(it) },
            title = guide.name,
            // A missing short description falls back to the text stored with the guide.
            description = guide.shortDescription.takeUnless { it.isNullOrEmpty() }
                ?: fileService.readPrimaryPayload(guide.id),
        )
    }
}
