/*
 * A ThreadWork run repeatedly by a shared Timer through ThreadWorkPool.scheduleTimerWork; works
 * with the same timer tag share one Timer.
 */
package com.almeto.model.thread;

import java.util.TimerTask;

public abstract class TimerWork extends ThreadWork {
    TimerTask task;
    String tag;

    public final TimerTask getTask() {
        return task;
    }

    public final boolean cancel() {
        // The pool entry is removed only when TimerTask.cancel returns true, which it does not for
        // a task already cancelled, so a second call leaves the table alone.
        if (task.cancel()) {
            ThreadWorkPool.cancelTimerWork(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isRunning() {
        boolean result = super.isRunning();
        if(result == false) {
            // Between firings the state is WAITING, so listing in the timer table decides whether
            // the work still counts as running.
            result = ThreadWorkPool.isInUsed(this);
        }
        return result;
    }

    protected String getTimerTag() {
        // Every work that does not override this shares the null key, and with it a single Timer,
        // in the pool's HashMap.
        return null;
    }
}
