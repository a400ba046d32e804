package com.almeto.model.thread;

import java.util.TimerTask;

/**
 * 定时执行线程
 */
class TimerWorkInternal extends TimerTask {
    private TimerWork work;

    TimerWorkInternal(TimerWork work) {
        this.work = work;
        // Links the work to this task so TimerWork.cancel can reach it. A work scheduled twice
        // keeps only the latest task.
        this.work.task = this;
    }

    @Override
    public void run() {
        work.currentThread = Thread.currentThread();
        work.setState(ThreadWork.STATE_EXECUTING);
        try {
            work.execute();
        } catch (Exception e) {
            work.processAfterExecute(e);
        } finally {
            // WAITING rather than FINAL because the timer fires again. Catching the exception
            // keeps the Timer thread alive; the work's afterExecute gets it.
            work.setState(ThreadWork.STATE_WAITING);
        }
    }

    @Override
    public boolean cancel() {
        work.setState(ThreadWork.STATE_FINAL);
        return super.cancel();
    }
}
