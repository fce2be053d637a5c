/*
 * Keeps a back stack and a set of visible entries as state flows that observers read through
 * read-only views, and leaves entry creation to subclasses. Back-stack writes go through a fair
 * lock, while visible-set updates are plain read-modify-write assignments outside it. Both pop
 * paths trim the visible set first and then call a back-stack removal method, so visible changes
 * are published before the stack changes.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class BackStackNavigator {

    private val stateLock = ReentrantLock(true)
    private val backStack = MutableStateFlow<List<NavBackStackEntry>>(emptyList())
    private val visibleEntries = MutableStateFlow<Set<NavBackStackEntry>>(emptySet())
    val backStackFlow: StateFlow<List<NavBackStackEntry>> = backStack.asStateFlow()
    val visibleEntriesFlow: StateFlow<Set<NavBackStackEntry>> = visibleEntries.asStateFlow()

    var isAnimating: Boolean = false

    abstract fun createBackStackEntry(destination: NavDestination, arguments: Bundle?): NavBackStackEntry

    open fun addVisible(entry: NavBackStackEntry) {
        visibleEntries.value += entry
    }

    open fun replaceEntry(backStackEntry: NavBackStackEntry) {
        stateLock.withLock {
            backStack.value = backStack.value.toMutableList().apply {
                // Matches by id, taking the last occurrence; with no match the index is -1 and the
                // assignment throws.
                val index = indexOfLast { it.id == backStackEntry.id }
                this[index] = backStackEntry
            }
        }
    }

    open fun popBackStackTo(popUpTo: NavBackStackEntry, inclusive: Boolean) {
        stateLock.withLock {
            // Keeps entries before the first one equal to popUpTo, so popping to B in [A, B, C]
            // gives [A]; an absent target leaves the stack whole.
            val newBackStack = backStack.value.takeWhile { it != popUpTo }
            backStack.value = newBackStack
        }
    }

    open fun popWithTransition(popUpTo: NavBackStackEntry, inclusive: Boolean) {
        // An entry that is still visible but already gone from the back stack is left alone
        if (visibleEntries.value.any { it === popUpTo } && !backStack.value.any { it === popUpTo }) return
        // Picks the last entry below popUpTo, so popping C from [A, B, C] picks B; an absent
        // popUpTo has index -1, which yields null.
        val previousEntry = backStack.value.lastOrNull { it != popUpTo && backStack.value.lastIndexOf(it) < backStack.value.lastIndexOf(popUpTo) }
        visibleEntries.value -= popUpTo
        if (previousEntry != null) {
            visibleEntries.value -= previousEntry
        }
        popBackStackTo(popUpTo, inclusive)
    }

    open fun removeVisible(entry: NavBackStackEntry) {
        visibleEntries.value -= entry
    }

    open fun removeFromBackStack(backStackEntry: NavBackStackEntry) {
        stateLock.withLock {
            // List minus drops only the first equal entry.
            backStack.value -= backStackEntry
        }
    }

    open fun popEntry(backStackEntry: NavBackStackEntry) {
        // Nothing to do when the entry is already both visible and on the back stack
        if (visibleEntries.value.any { it === backStackEntry } && backStack.value.any { it === backStackEntry }) return
        // The current top leaves the visible set even when it is not the entry being popped.
        backStack.value.lastOrNull()?.let { visibleEntries.value -= it }
        visibleEntries.value -= backStackEntry
        removeFromBackStack(backStackEntry)
    }
}
