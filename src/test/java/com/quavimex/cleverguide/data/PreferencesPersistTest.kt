/*
 * Checks that settings written through one DataGraph are read back by a second graph built after
 * the first is closed. It also checks that GuideSync copies the old app's SharedPreferences only
 * when that app had loaded its data, and only once. The first test writes likes, voice, the
 * language value, content language, the enabled flag, push and the selected ids, then reads each
 * back from a new graph. The second test runs the migration three times over one graph. Between
 * runs it resets settingsMigrated, so each run shows which old keys are still copied.
 */
package com.quavimex.cleverguide.data

import android.app.Application
import android.content.Context
import app.background.BackgroundManager
import app.download.GuideRepository
import app.guide.FileStorage
import app.guide.GuidePreferences
import app.guide.GuideSync
import app.guide.PlaceIdStore
import app.guide.StringXorDecoder
import app.guide.VoiceCatalog
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        // 104 is added twice and 102 is added then removed, which leaves just 104, with no
        // duplicate.
        PlaceIdStore(first.prefs).apply { getIds(); add(104); add(102); add(104); remove(102) }
        // Asking for the en voice saves voice id 3, which the second graph reads back below.
        VoiceCatalog(first.prefs).setVoiceForLanguage("en")
        // The value dark is stored through setLanguageCode and comes back as language.
        first.appContext.setLanguageCode("dark")
        first.appContext.setContentLanguage("en")
        first.appContext.setEnabled(true)
        runBlocking { first.prefs.savePushEnabled(true) }
        kotlinx.coroutines.runBlocking { first.appContext.saveSelectedIds(listOf(3, 5)) }
        // The first graph is closed before the second is built, so the second can only see what
        // was persisted.
        first.close()

        val second = DataGraph()
        assertEquals(listOf(104), PlaceIdStore(second.prefs).getIds())
        assertEquals(3, VoiceCatalog(second.prefs).getCurrentVoice()!!.id)
        // a saved voice is kept when another language asks for its default
        VoiceCatalog(second.prefs).setVoiceForLanguage("ru")
        assertEquals(3, second.prefs.voiceId)
        assertEquals("dark", second.appContext.language)
        assertEquals("en", second.appContext.getContentId())
        assertEquals(true, second.appContext.isEnabled())
        assertEquals(listOf(3, 5), second.appContext.selectedIds())
        // The push setting is read as the first value of pushFlow, not from a field.
        assertEquals(true, runBlocking { second.prefs.pushFlow.first() })
        second.close()
    }

    /**
     * Runs one syncGuide over a new GuideRepository built on the given graph's storage and
     * preferences.
     */
    private fun sync(graph: DataGraph) {
        val guides = GuideRepository(FileStorage(graph.context, StringXorDecoder(), graph.appContext), graph.prefs)
        // GuideSync keeps the playback manager but never calls it
        val unused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BackgroundManager::class.java)) { _, _, _ -> error("unused") }
        runBlocking { GuideSync(graph.prefs, graph.appContext, guides, unused as BackgroundManager, GuidePreferences(graph.context)).syncGuide() }
    }

    @Test
    fun oldAppPreferencesMigrateOnceAndOnlyWhenItsDataWasLoaded() {
        // This is the old app's preference file, written through the plain SharedPreferences API.
        val old = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
            .getSharedPreferences("CleverGuideMobile.Common", Context.MODE_PRIVATE)
        val graph = DataGraph()
        // not loaded: nothing comes over, and the step is marked done
        old.edit().putString("DownloadedGuidesKey", "4006").commit()
        sync(graph)
        assertFalse(graph.appContext.isGuideDownloaded(4006))
        assertTrue(graph.prefs.settingsMigrated)

        // Both the migrated flag and the retry count are reset, so the next sync attempts the
        // migration afresh.
        runBlocking { graph.prefs.setSettingsMigrated(false); graph.prefs.setRetryCount(0) }
        // With IsDataLoadedKey true, the comma list gives each guide its downloaded flag, and
        // IsMapLoadedKey becomes offlineMapDownloaded, with autoSync also on.
        old.edit().putBoolean("IsDataLoadedKey", true).putString("DownloadedGuidesKey", "4006,4007")
            .putString("DownloadedRoutesKey", "201").putBoolean("IsMapLoadedKey", true).commit()
        sync(graph)
        assertTrue(graph.appContext.isGuideDownloaded(4007) && graph.appContext.isRouteDownloaded(201))
        assertTrue(graph.prefs.offlineMapDownloaded && graph.prefs.autoSync)
        // once only: a later change to the old file is not read again
        runBlocking { graph.prefs.setSettingsMigrated(false) }
        // settingsMigrated was reset just above, yet route 202 still isn't read, so that flag
        // alone doesn't allow a second copy.
        old.edit().putString("DownloadedRoutesKey", "202").commit()
        sync(graph)
        assertFalse(graph.appContext.isRouteDownloaded(202))
        graph.close()
    }
}
