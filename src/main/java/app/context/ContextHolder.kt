/*
 * Holds the latest Context in a volatile field and pushes every new one to the registered
 * listeners. Clearing the context notifies no one.
 */
package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextHolder {
	@Volatile
	private var context: Context? = null
	private val listeners = CopyOnWriteArraySet<ContextListener>()

	val currentContext: Context?
		get() = context

	/**
	 * A listener added after a context is set gets that context at once.
	 */
	fun addListener(listener: ContextListener) {
		listeners.add(listener)
		val current = context
		if (current != null) {
			listener.onContextChanged(current)
		}
	}

	fun clearContext() {
		context = null
	}

	fun setContext(context: Context) {
		this.context = context
		for (listener in listeners) {
			listener.onContextChanged(context)
		}
	}

	fun removeListener(listener: ContextListener) {
		listeners.remove(listener)
	}
}
