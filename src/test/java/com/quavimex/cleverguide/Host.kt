package com.quavimex.cleverguide

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import app.download.ui.GuideLoader
import app.main.MainViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What the system does around the app in a Robolectric run: network, permissions, services, the
 * passing of time (the main looper and Compose's clock, which [compose] no longer advances by
 * itself), output.
 */
class Host(val app: Application, private val compose: ComposeTestRule) {
    private var startId = 0
    private val running = mutableMapOf<Class<*>, ServiceController<out Service>>()

    init {
        compose.mainClock.autoAdvance = false
    }

    /** A Wi-Fi connection. */
    fun online() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Hands each service start the app asked for to the running service of its class (created on
     * its first start), as the system does, and hands those services back; a service that stopped
     * itself is destroyed.
     */
    fun runStartedServices(): List<Service> = generateSequence { shadowOf(app).nextStartedService }.map { intent ->
        destroyStopped()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Service>
        running.getOrPut(type) { Robolectric.buildService(type, intent).create() }.get().apply { onStartCommand(intent, 0, ++startId) }
    }.toList().also { destroyStopped() }

    private fun destroyStopped() = running.values.removeAll { shadowOf(it.get()).isStoppedBySelf.also { stopped -> if (stopped) it.destroy() } }

    /** Lets the main looper run, with the app's background work, until [done] (at most [seconds]). */
    fun pump(seconds: Long = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            step()
        }
    }

    /** Lets the app run for [millis] of real time. */
    fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) step()
    }

    private fun step() {
        runStartedServices()
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        compose.mainClock.advanceTimeBy(50)
        compose.waitForIdle()
        Thread.sleep(10)
    }

    /** Downloads the main guide as the onboarding's button does, with notifications allowed. */
    fun downloadMainGuide(activity: Activity) {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val loader = ViewModelProvider(activity as androidx.activity.ComponentActivity)[GuideLoader::class.java]
        runBlocking { loader.setResourceAndLoad(4006, false) }
        loader.requestNotificationPermission()
        val main = ViewModelProvider(activity)[MainViewModel::class.java]
        pump { main.guideDownloaded.value }
        // Home's own start-up work
        run(2000)
    }

    /** The text of every node on screen, dialogs included, in drawing order. */
    fun visibleText(): List<String> {
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }
        return compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }
    }

    /** Draws the activity's window into a PNG. */
    fun screenshot(activity: Activity, file: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
