// Stand-in for com.google.android.gms.tasks.OnSuccessListener of Google Play services tasks
// (com.google.android.gms:play-services-tasks, served; see Task.java).
package com.google.android.gms.tasks;

/** Told the result of a successful task. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
