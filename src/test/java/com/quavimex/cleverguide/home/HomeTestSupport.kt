package com.quavimex.cleverguide.home

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.download.GuideRepository
import app.download.RemoteDataManager
import app.guide.FileStorage
import app.guide.StringXorDecoder
import com.quavimex.cleverguide.data.DataGraph
import com.quavimex.cleverguide.data.runPumping
import java.io.File
import java.net.URL
import java.lang.reflect.Proxy
import stubserver.StubServer

/** Loads the stub server's main guide archive into the content folder, as the first download does. */
fun DataGraph.installGuide(server: StubServer): Pair<FileStorage, GuideRepository> {
    appContext.setQuery("ru")
    val folder = File(context.filesDir, "4006.ru").apply { mkdirs() }
    val archive = File(context.filesDir, "4006.ru.v2.zip").apply { writeBytes(URL("${server.baseUrl}/app/guides/4006.ru.v2.zip").readBytes()) }
    runPumping { RemoteDataManager(StringXorDecoder()).loadArchive(archive, null, folder.path, this, false) {} }
    val files = FileStorage(context, StringXorDecoder(), appContext)
    return files to GuideRepository(files, prefs)
}

/** A store owner that already holds the given view models under their default keys, where hiltViewModel() looks first. */
fun ownerOf(vararg models: ViewModel): ViewModelStoreOwner = object : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore().apply {
        models.forEach { put("androidx.lifecycle.ViewModelProvider.DefaultKey:" + it.javaClass.canonicalName, it) }
    }
}

/** An interface's implementation for a slot the tested code never calls. */
inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

/** Lets the main looper and the app's background work run, up to 5 s of real time, until [done]. */
fun ComposeTestRule.settle(done: () -> Boolean) {
    repeat(100) { if (done()) return; Thread.sleep(50); waitForIdle() }
    check(done()) { "not settled" }
}
