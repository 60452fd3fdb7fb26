package com.belnovel.mobile;

import com.belnovel.mobile.model.Measurement;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Wrapper for Rest Callbacks that ensures that shutting down the implementation will safely
 * halt handling in a thread safe way even if onResult is still being called
 */
abstract class ThreadSafeCallback implements ApiCallback {

    /**
     * Many results may hold the read lock at once. Shutdown's write lock waits for running
     * handlers to finish before closed is set.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private boolean closed = false;

    public void shutdown(){
        lock.writeLock().lock();

        closed = true;

        lock.writeLock().unlock();
    }

    /**
     * When called from handleResult this runs under the read lock, so it sees a completed
     * shutdown.
     */
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void onResult(Measurement measurement, ApiResponse response){
        try {
            lock.readLock().lock();
            handleResult(measurement, response);
        } finally {
            //good practice to place unlock in finally block, will avoid possible deadlocks
            lock.readLock().unlock();
        }
    }

    protected abstract void handleResult(Measurement measurement, ApiResponse response);
}
