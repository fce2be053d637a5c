/*
 * Loads the app's merged manifest and resources under Robolectric with a plain Application. It
 * checks the package name, that the main activity and both background services are declared, that
 * the app name string resolves, and that a fixed numeric id names the app theme.
 */
package com.quavimex.cleverguide

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's manifest and resources load: its components are declared and pinned ids resolve. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManifestResourcesTest {
    @Test
    fun manifestAndResourcesLoad() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val pm = context.packageManager
        assertEquals("com.quavimex.cleverguide", context.packageName)
        // getActivityInfo throws when the component is not declared, so this lookup alone proves
        // the declaration.
        val main = pm.getActivityInfo(ComponentName(context, "com.quavimex.cleverguide.ui.main.MainActivity"), 0)
        assertEquals("com.quavimex.cleverguide.ui.main.MainActivity", main.name)
        // Without GET_SERVICES the services array is not filled; containsAll lets other services
        // be declared beside these two.
        val services = pm.getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services!!.map { it.name }
        assertEquals(true, services.containsAll(listOf(
            "com.quavimex.cleverguide.android.services.BackgroundService",
            "com.quavimex.cleverguide.android.services.BackgroundDownloadService",
        )))
        assertEquals("CleverGuide", context.getString(R.string.app_name))
        // MainActivity sets this theme by number after a restore
        assertEquals("Theme.CleverGuide", context.resources.getResourceEntryName(2131886717))
    }
}
