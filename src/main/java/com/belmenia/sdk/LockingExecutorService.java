package com.belmenia.sdk;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single-threaded scheduled executor, so requests run in the order they were queued. A thread
 * can lock it (GcmIntentService does while the app's message listener runs): as long as any
 * thread holds a lock, queued runnables wait before they start. Runnables already running go on.
 */
class LockingExecutorService extends ScheduledThreadPoolExecutor implements RunnableExecutor {

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition unlocked = lock.newCondition();
    private final Set<Long> lockingThreads = new HashSet<>();

    public LockingExecutorService() {
        super(1);
    }

    protected void lockThread(long threadId) {
        lock.lock();
        try {
            lockingThreads.add(threadId);
        } finally {
            lock.unlock();
        }
    }

    protected void unlockThread(long threadId) {
        lock.lock();
        try {
            lockingThreads.remove(threadId);
            if (lockingThreads.isEmpty()) {
                unlocked.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        lock.lock();
        try {
            while (!lockingThreads.isEmpty()) {
                unlocked.await();
            }
        } catch (InterruptedException e) {
            // shutdownNow() interrupts the worker; keep the flag so the runnable sees it.
            t.interrupt();
        } finally {
            lock.unlock();
        }
    }
}
