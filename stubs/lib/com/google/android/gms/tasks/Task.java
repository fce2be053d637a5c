// Stand-in for com.google.android.gms.tasks.Task of Google Play services tasks
// (com.google.android.gms:play-services-tasks, served): only the members that the app and the
// location stand-in use. Replace it by the real library together with
// org.jetbrains.kotlinx:kotlinx-coroutines-play-services (kotlinx.coroutines.tasks.await).
package com.google.android.gms.tasks;

/** The result of an asynchronous call. The stand-in's tasks are complete when handed out. */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws RuntimeExecutionException when the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
