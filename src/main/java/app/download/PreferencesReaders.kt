package app.download

import androidx.datastore.preferences.core.Preferences

// Reads of one stored value; a missing key gives false, "", 0 or 0L.
fun Preferences.readBoolean(key: Preferences.Key<Boolean>): Boolean = this[key] ?: false

fun Preferences.readString(key: Preferences.Key<String>): String = this[key] ?: ""

fun Preferences.readInt(key: Preferences.Key<Int>): Int = this[key] ?: 0

fun Preferences.readLong(key: Preferences.Key<Long>): Long = this[key] ?: 0L
