package app.guide.ui

import androidx.compose.runtime.mutableStateOf

class GuideDetailsImpl(
    _name: String,
    _imagePaths: List<String>,
    audioFileId: Int?,
    description: String?,
    guideId: Int,
    downloaded: Boolean
) : GuideDetails {

    private val name2 = _name
    private var imagePaths2 = _imagePaths
    private val audioFileIdState = mutableStateOf(audioFileId)
    private var description2 = description
    private val guideId2 = guideId
    /**
     * Held in Compose state so composables reading isDownloaded recompose when setDownloaded
     * changes it. The plain fields above never notify readers.
     */
    private val downloadedState = mutableStateOf(downloaded)

    /**
     * This is the only write path for the download flag. Callers need no other refresh.
     */
    fun setDownloaded(isDownloaded: Boolean) {
        this.downloadedState.value = isDownloaded
    }

    override val imagePaths: List<String>
        get() = imagePaths2
    override val isDownloaded: Boolean
        get() = downloadedState.value
    override val audioFileId: Int?
        get() = audioFileIdState.value
    override val guideId: Int
        get() = guideId2
    override val description: String?
        get() = description2
    override val name: String
        get() = name2
}
