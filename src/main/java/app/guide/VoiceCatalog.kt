/*
 * Parses a built-in JSON list of voices once, caches it, and resolves the selected voice from the
 * id saved in preferences. A language's default voice is stored only while the saved id is still
 * 0.
 */
package app.guide

import app.download.PrefsRepository
import app.model.Voice
import kotlinx.serialization.json.Json

class VoiceCatalog(private val preferenceRepository: PrefsRepository) {

    private var voices: List<Voice>? = null
    private var selectedVoice: Voice? = null

    /**
     * ignoreUnknownKeys lets parsing skip fields that Voice does not declare.
     */
    private fun loadVoices() = voices ?: Json { ignoreUnknownKeys = true }
        .decodeFromString<List<Voice>>("[{\"id\":1,\"name\":\"Оксана\",\"voiceIdentifier\":\"oksana\",\"language\":\"ru\",\"isHuman\":false,\"isDefault\":true},{\"id\":2,\"name\":\"Филипп\",\"voiceIdentifier\":\"filipp\",\"language\":\"ru\",\"isHuman\":false,\"isDefault\":false},{\"id\":3,\"name\":\"Jane\",\"voiceIdentifier\":\"jane\",\"language\":\"en\",\"isHuman\":false,\"isDefault\":true}]").also {
        voices = it
    }

    fun getCurrentVoice(): Voice? {
        if (selectedVoice == null) {
            // Once a voice is found it stays cached, so later changes to the saved id are not
            // seen; a null result is retried on the next call.
            selectedVoice = loadVoices().firstOrNull { it.id == getSavedVoiceId() }
        }

        return selectedVoice
    }

    fun getSavedVoiceId() = preferenceRepository.voiceId

    fun setVoiceForLanguage(lang: String) {
        try {
            if (getSavedVoiceId() == 0) {
                // first throws when nothing matches, e.g. lang "de", and the catch turns that into
                // a no-op; "en" picks id 3.
                val voice = loadVoices().first { it.isDefault && it.language == lang }
                preferenceRepository.updateVoiceId(voice.id)
            }
        } catch (_: Exception) {
            // No default voice for this language; keep the saved selection.
        }

    }
}
