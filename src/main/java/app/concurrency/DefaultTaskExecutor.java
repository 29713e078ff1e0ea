/*
 * Runs work either on the main thread, by posting runnables to a Handler bound to the main Looper,
 * or on a background executor that the caller supplies and that is wrapped in an ExecutorWrapper.
 * The main-thread Executor forwards each command to postToMainThread, so both main-thread paths
 * reach the same handler.
 */
package app.concurrency;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import app.executor.ExecutorWrapper;

public class DefaultTaskExecutor implements TaskDispatcher {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor =
            new Executor() {
                @Override
                public void execute(@NonNull Runnable command) {
                    postToMainThread(command);
                }
            };
    private final ExecutorWrapper backgroundExecutor;

    /**
     * The given executor is wrapped once here, and executeOnBackgroundThread and
     * getBackgroundExecutor both use that same wrapper.
     */
    public DefaultTaskExecutor(@NonNull Executor executor) {
        backgroundExecutor = new ExecutorWrapper(executor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeOnBackgroundThread(Runnable command) {
        backgroundExecutor.execute(command);
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @NonNull
    @Override
    public ExecutorWrapper getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
