/*
 * Holds one guide's display data behind the GuideDetails interface. Name, guide id, description
 * and image paths are plain fields, while the audio file id and downloaded flag sit in Compose
 * mutable state, so composables that read them recompose when they change.
 */
package app.guide.ui

import androidx.compose.runtime.mutableStateOf

class GuideDetailsImpl(
    name: String,
    imagePaths: List<String>,
    audioFileId: Int?,
    description: String?,
    guideId: Int,
    downloaded: Boolean
) : GuideDetails {

    private val storedName = name
    private var storedImagePaths = imagePaths
    private val audioFileIdState = mutableStateOf(audioFileId)
    private var storedDescription = description
    private val storedGuideId = guideId
    private val downloadedState = mutableStateOf(downloaded)

    /**
     * The only mutator; SubGuideViewModel calls it when this guide's download finishes, which
     * updates isDownloaded for every reader.
     */
    fun setDownloaded(isDownloaded: Boolean) {
        this.downloadedState.value = isDownloaded
    }

    override val imagePaths: List<String>
        get() = storedImagePaths
    override val isDownloaded: Boolean
        get() = downloadedState.value
    override val audioFileId: Int?
        get() = audioFileIdState.value
    override val guideId: Int
        get() = storedGuideId
    override val description: String?
        get() = storedDescription
    override val name: String
        get() = storedName
}
