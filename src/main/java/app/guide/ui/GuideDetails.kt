package app.guide.ui

/**
 * What the sub-guide page shows; isDownloaded tells whether the guide's archive is on the device.
 */
interface GuideDetails {
    val name: String
    val imagePaths: List<String>
    val audioFileId: Int?
    val description: String?
    val guideId: Int
    val isDownloaded: Boolean
}
