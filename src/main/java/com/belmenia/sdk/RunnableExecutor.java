package com.belmenia.sdk;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The queue the SDK runs its requests on. The methods have the shapes of
 * ScheduledExecutorService's, so an executor service can implement it as it is.
 */
interface RunnableExecutor {
    Future<?> submit(Runnable task);

    ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);

    List<Runnable> shutdownNow();

    boolean isShutdown();
}
