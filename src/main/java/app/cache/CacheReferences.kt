/*
 * Keeps at most one live computation per reference. Each call publishes its own entry first, then
 * cancels the previous call's scope and waits for it to finish, and then runs block on the new
 * value. The new supplier runs before the older call is cancelled, so the two briefly overlap.
 */
package app.cache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import java.util.concurrent.atomic.AtomicReference

object CacheReferences {
	fun createReference(): AtomicReference<CacheEntry?> {
		return AtomicReference(null)
	}
	fun currentValue(ref: AtomicReference<CacheEntry?>): Any? {
		return ref.get()?.value
	}

	// Replaces the stored entry, cancels and awaits the previous entry's job, then runs block on the new value.
	suspend fun getOrCompute(
		ref: AtomicReference<CacheEntry?>,
		supplier: (CoroutineScope) -> Any?,
		block: suspend (Any?) -> Any?
	): Any? {
		return coroutineScope {
			val entry = CacheEntry(job = coroutineContext.job, value = supplier(this))
			val prev = ref.getAndSet(entry)
			prev?.job?.cancelAndJoin()
			try {
				block(entry.value)
			} finally {
				// Clears the reference only if no newer call has since replaced this entry.
				ref.compareAndSet(entry, null)
			}
		}
	}

	class CacheEntry(val job: Job, val value: Any?)
}
