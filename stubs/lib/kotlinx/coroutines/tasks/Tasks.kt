// Stand-in for kotlinx.coroutines.tasks.await of org.jetbrains.kotlinx:kotlinx-coroutines-play-services
// (served, but it needs the real com.google.android.gms.tasks, which is a stand-in here; see
// com/google/android/gms/tasks/Task.java). Replace both by the real libraries together.
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Awaits the task's result without blocking; throws the task's error if it failed. */
suspend fun <T> Task<T>.await(): T {
    if (isComplete) {
        exception?.let { throw it }
        if (isCanceled) throw kotlinx.coroutines.CancellationException("Task $this was cancelled normally.")
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener { task ->
            val e = task.exception
            if (e != null) cont.resumeWithException(e) else @Suppress("UNCHECKED_CAST") cont.resume(task.result as T)
        }
    }
}
