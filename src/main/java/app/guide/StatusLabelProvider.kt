/*
 * Maps a download status to a localized label. Each of the three strings is fetched on first use
 * and cached in its field.
 */
package app.guide

import app.model.DownloadStatus
import app.strings.StringKeys

class StatusLabelProvider(private val resourcesProvider: LocalizedResources) {

    private var defaultLabel: String? = null
    private var installLabel: String? = null
    private var dataLabel: String? = null

    /**
     * Only Data and Install have their own labels; every other status gets the default one.
     */
    fun labelFor(status: DownloadStatus): String = when (status) {
        DownloadStatus.Data -> dataLabel()
        DownloadStatus.Install -> installLabel()
        else -> defaultLabel()
    }

    fun dataLabel(): String = dataLabel ?: resourcesProvider.getString(StringKeys.DATA_LABEL).also { dataLabel = it }
    fun installLabel(): String = installLabel ?: resourcesProvider.getString(StringKeys.INSTALL_LABEL).also { installLabel = it }
    fun defaultLabel(): String = defaultLabel ?: resourcesProvider.getString(StringKeys.DEFAULT_LABEL).also { defaultLabel = it }
}
