package com.quavimex.cleverguide.data

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.download.PrefsRepository
import app.guide.MiuiSettingsLauncher
import app.guide.DeviceInfo
import app.guide.PreferencesViewModel
import app.modules.DataModule
import app.modules.DataStoreProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Job
import org.robolectric.Shadows.shadowOf

/** The data objects as AppComponent joins them, over one DataModule. */
class DataGraph(val module: DataModule = DataModule()) {
    val context: Application = ApplicationProvider.getApplicationContext()
    val prefs = PrefsRepository(DataStoreProvider.provideDataStore(module, context)).also { Thread.sleep(300) }
    val appContext = PreferencesViewModel(prefs)
    val deviceInfo = DeviceInfo(context, appContext, MiuiSettingsLauncher(appContext))

    /** Ends the data store, so that a new graph can open the same file. */
    fun close() = runBlocking { Thread.sleep(300); module.scope.coroutineContext[Job]!!.cancelAndJoin() }
}

/** Runs [block] off the main thread while the main looper turns (the code posts progress to Main). */
fun <T> runPumping(block: suspend CoroutineScope.() -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    while (!result.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS).also { Thread.sleep(5) }
    return runBlocking { result.await() }
}
