// Stand-in for com.google.android.gms.tasks.Tasks of Google Play services tasks
// (com.google.android.gms:play-services-tasks, served; see Task.java): the factories of completed
// tasks that the location stand-in uses.
package com.google.android.gms.tasks;

/** Makes tasks that are already complete; listeners added later are called at once. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
