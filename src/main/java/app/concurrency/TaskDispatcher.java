/*
 * Lets callers post work to the main thread or a background executor without owning either.
 */
package app.concurrency;

import java.util.concurrent.Executor;

import app.executor.ExecutorWrapper;

/**
 * Runs work on the main thread or on a background executor.
 */
public interface TaskDispatcher {
    Executor getMainThreadExecutor();

    void executeOnBackgroundThread(Runnable command);

    ExecutorWrapper getBackgroundExecutor();
}
