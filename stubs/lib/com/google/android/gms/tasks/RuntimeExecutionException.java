// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException of Google Play services tasks
// (com.google.android.gms:play-services-tasks, served; see Task.java).
package com.google.android.gms.tasks;

/** Thrown by Task.getResult when the task failed. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
