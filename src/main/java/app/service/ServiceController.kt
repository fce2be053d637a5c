package app.service

import app.model.PlaybackAction

/** What BackgroundService drives: the audio or the tour manager. */
interface ServiceController {
    val name: String
    fun getAvailableActions(): List<PlaybackAction>
    fun handleCommand(action: String): Int
}
