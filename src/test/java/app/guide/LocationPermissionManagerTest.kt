/*
 * Checks that a location permission request suspends until a permission result arrives and then
 * resolves to whether fine location was granted. answer starts the request, checks that its ask
 * callback ran with true, delivers one result through emitEvent and returns what the request
 * awaited.
 */
package app.guide

import android.app.Application
import android.content.pm.PackageManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A location permission request resolves with the user's answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationPermissionManagerTest {
    private fun answer(result: Int): Boolean = runBlocking {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val manager = LocationPermissionManager(LocationRepository(SharedLocationManager(context, kotlinx.coroutines.GlobalScope)))
        var asked = false
        // UNDISPATCHED runs requestLocation up to its wait, so the callback has already run when
        // asked is checked.
        val request = async(start = CoroutineStart.UNDISPATCHED) { manager.requestLocation { asked = it } }
        assertEquals(true, asked)
        manager.emitEvent(1, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(result))
        request.await()
    }

    @Test
    fun grantedResolvesTrueRefusedFalse() {
        assertEquals(true, answer(PackageManager.PERMISSION_GRANTED))
        assertEquals(false, answer(PackageManager.PERMISSION_DENIED))
    }
}
