/*
 * Checks whether the app holds coarse or fine location permission, through static companion
 * functions that each reduce to one granted-status comparison.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.a_2

abstract class PermissionChecker {
    companion object {

        /**
         * True if either permission is granted; fine is only checked when coarse is not.
         */
        fun hasLocationPermission(context: Context): Boolean {
            return hasCoarseLocation(context) || hasFineLocation(context)
        }

        private fun hasCoarseLocation(context: Context): Boolean {
            return isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        private fun hasFineLocation(context: Context): Boolean {
            return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        private fun isPermissionGranted(context: Context, permission: String) : Boolean {
            // Any result other than PERMISSION_GRANTED counts as not held.
            return a_2.a(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }
}
