// Stand-in for com.google.android.gms.tasks.OnFailureListener of Google Play services tasks
// (com.google.android.gms:play-services-tasks, served; see Task.java).
package com.google.android.gms.tasks;

/** Told the error of a failed task. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
