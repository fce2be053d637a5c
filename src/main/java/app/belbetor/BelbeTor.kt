/*
 * Defines a log tag and two internal Boolean extensions on c_2, each returning a private property
 * that calls p with a value from androidx.work.c_2.a_2.
 */
package app.belbetor

import androidx.work.impl.utils.futures.c_2
import app.logging.LogTags

internal val TAG: String = LogTags.tagWithPrefix("ConstraintTrkngWrkr")

internal fun c_2.checkNetworkNotRoaming(): Boolean = isNetworkNotRoaming

internal fun c_2.checkNetworkNotMetered(): Boolean = isNetworkNotMetered

private val c_2.isNetworkNotRoaming: Boolean
    get() = p(androidx.work.c_2.a_2.a())


private val c_2.isNetworkNotMetered: Boolean
    get() = p(androidx.work.c_2.a_2.b())
