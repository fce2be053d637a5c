/*
 * Models audio playback states as a sealed hierarchy of serializable results. Each variant carries
 * its audio file id and passes it to the base constructor, and the fixed serial names mark each
 * variant when encoded polymorphically.
 */
package app.guide

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, a when over these results can cover all four variants without an
 * else branch.
 */
@Serializable
@SerialName("com.quavimex.cleverguide.common.service.AudioPlayResult")
sealed class AudioPlayResult(private val audioId: Int) {
    @Serializable
    @SerialName("com.quavimex.cleverguide.common.service.AudioPlayResult.Play")
    data class Play(val audioFileId: Int) : AudioPlayResult(audioFileId)

    @Serializable
    @SerialName("com.quavimex.cleverguide.common.service.AudioPlayResult.InProgress")
    data class InProgress(val progress: Float, val audioFileId: Int) : AudioPlayResult(audioFileId)
    @Serializable
    @SerialName("com.quavimex.cleverguide.common.service.AudioPlayResult.Ended")
    data class Ended(val audioFileId: Int) : AudioPlayResult(audioFileId)
    @Serializable
    @SerialName("com.quavimex.cleverguide.common.service.AudioPlayResult.Paused")
    data class Paused(val audioFileId: Int) : AudioPlayResult(audioFileId)
}
