/*
 * Checks, against a local stub server, that guide and route archives fetched over HTTP are
 * unpacked by RemoteDataManager into the guide's content folder and read back through
 * GuideRepository, FileStorage, PlaceLookup and RouteCatalog. Each test builds its own DataGraph
 * and closes it and the server afterwards. The second test seeds an old model, then checks that an
 * update archive replaces it, both in the live repository and for a new one.
 */
package com.quavimex.cleverguide.data

import android.app.Application
import app.download.GuideRepository
import app.download.RemoteDataManager
import app.guide.FileStorage
import app.guide.PlaceLookup
import app.guide.RouteCatalog
import app.guide.StringXorDecoder
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/** A downloaded guide unpacks into the content folder and loads as the model with its texts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuideFilesTest {
    private val server = StubServer().start().useForApp()
    /**
     * Setting the content language to ru matches the 4006.ru folder that both tests unpack into.
     */
    private val graph = DataGraph().apply { appContext.setContentLanguage("ru") }
    private val files = FileStorage(graph.context, StringXorDecoder(), graph.appContext)
    private val guides = GuideRepository(files, graph.prefs)
    private val archives = RemoteDataManager(StringXorDecoder())
    private val folder = "${graph.context.filesDir}/4006.ru"

    @After
    fun stop() { graph.close(); server.close() }

    /**
     * loadArchive takes a local File, so the whole response body is first written to a file of
     * that name in filesDir.
     */
    private fun fetch(url: String, name: String) = File(graph.context.filesDir, name).apply { writeBytes(URL(url).readBytes()) }

    @Test
    fun guideAndRouteArchivesLoadAsModelAndTexts() {
        File(folder).mkdirs()
        val progress = mutableListOf<Float>()
        // Both archives load inside one runPumping block, whose receiver is passed along as the
        // scope argument; the guide archive goes first, and only its progress is recorded.
        runPumping {
            archives.loadArchive(fetch("${server.baseUrl}/app/guides/4006.ru.v2.zip", "4006.ru.v2.zip"), null, folder, this, false) { progress += it }
            archives.loadArchive(fetch("${server.baseUrl}/cdn/201.ru.r.v2.zip", "201.ru.r.v2.zip"), null, folder, this, false) {}
        }
        // Only the presence of progress values is checked, not their count or values.
        assert(progress.isNotEmpty())
        val guide = guides.getGuide()
        assertEquals(4006, guide.id)
        // Routes keep the model's order rather than id order, so 204 comes before 201.
        assertEquals(listOf(204, 201, 202, 203), guide.routes.map { it.id })
        assertEquals(8, guide.places.size)
        assertEquals(listOf(4007, 4008), guide.guides!!.map { it.id })
        assertNotNull(guide.categories)
        // the route archive brought the texts of the route and its places
        assertNotNull(files.readSecondaryPayload(201))
        assertNotNull(files.readPrimaryPayload(104))
        // Place 103 is third in route 201.
        assertEquals(3, PlaceLookup(guides, graph.appContext).getPlaceNumberInRoute(103, 201))
        // The routes through place 104 keep the guide's order, 204 first, and 202 is left out.
        assertEquals(listOf(204, 201, 203), RouteCatalog(guides, graph.appContext).getRoutesForPoi(104).map { it.id })
    }

    @Test
    fun modelUpdateReplacesTheModel() {
        File(folder).mkdirs()
        // The old model is written as m through the same decoder that FileStorage is built with,
        // so getGuide can read it.
        File(folder, "m").writeText(StringXorDecoder().decode("""{"Id":4006,"Latitude":0,"Longitude":0,"NorthEastLatitude":0,"NorthEastLongitude":0,
            "SouthWestLatitude":0,"SouthWestLongitude":0,"Name":"old","Images":[],"Routes":[],"Places":[]}"""))
        assertEquals("old", guides.getGuide().name)
        // the update is a zip without password whose entry is written as m2
        runPumping {
            // The update comes from the model endpoint with an updated query and is saved as
            // toDelete; the last argument, m2, names the unpacked entry.
            archives.loadArchive(fetch("${server.baseUrl}/app/api/data/model/4006?updated=2020-01-01%2000:00", "toDelete"), null, folder, this, false, "m2") {}
        }
        // getGuide served the old model before the update, so the repository must reload before
        // the new route count can show.
        guides.reloadGuide()
        assertEquals(4, guides.getGuide().routes.size)
        assertEquals(false, File(folder, "m2").exists())
        // A new repository over the same storage also sees 4 routes, so the update reached the
        // disk and not only memory.
        assertEquals(4, GuideRepository(files, graph.prefs).getGuide().routes.size)
    }
}
