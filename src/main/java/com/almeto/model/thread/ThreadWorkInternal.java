/*
 * Runs on one pooled thread: it calls beforeExecute, execute and afterExecute for a work, then
 * asks the pool to release it and loops on any waiting work the pool hands back, ending when none
 * is left.
 */
package com.almeto.model.thread;

class ThreadWorkInternal implements Runnable {
    private ThreadWork work;

    public ThreadWorkInternal(ThreadWork work) {
        this.work = work;
    }

    @Override
    public void run() {
        do {
            work.currentThread = Thread.currentThread();
            try {
                work.beforeExecute();
                work.execute();
                work.processAfterExecute(null);
            } catch (Exception ex) {
                work.processAfterExecute(ex);
            } finally {
                // release the finished work and take the next waiting one
                work = ThreadWorkPool.releaseThreadWork(work);
            }
        } while (work != null);
    }
}
