package com.quavimex.cleverguide.data

import android.app.Application
import app.guide.PlaceIdStore
import app.guide.VoiceCatalog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Likes, voice, theme and the other settings outlive the data store that wrote them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferencesPersistTest {
    @Test
    fun preferencesPersistAcrossNewInstances() {
        val first = DataGraph()
        PlaceIdStore(first.prefs).apply { getIds(); add(104); add(102); add(104); remove(102) }
        VoiceCatalog(first.prefs).setVoiceForLanguage("en")
        first.appContext.setLanguageCode("dark")
        first.appContext.setQuery("en")
        first.appContext.setEnabled(true)
        kotlinx.coroutines.runBlocking { first.appContext.saveSelectedIds(listOf(3, 5)) }
        first.close()

        val second = DataGraph()
        assertEquals(listOf(104), PlaceIdStore(second.prefs).getIds())
        assertEquals(3, VoiceCatalog(second.prefs).getCurrentVoice()!!.id)
        // a saved voice is kept when another language asks for its default
        VoiceCatalog(second.prefs).setVoiceForLanguage("ru")
        assertEquals(3, second.prefs.brightness)
        assertEquals("dark", second.appContext.language)
        assertEquals("en", second.appContext.getContentId())
        assertEquals(true, second.appContext.isEnabled())
        assertEquals(listOf(3, 5), second.appContext.selectedIds())
        second.close()
    }
}
