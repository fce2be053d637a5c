// Stand-in for com.google.android.gms.tasks.OnCompleteListener of Google Play services tasks
// (com.google.android.gms:play-services-tasks, served; see Task.java).
package com.google.android.gms.tasks;

/** Told when a task has completed, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
