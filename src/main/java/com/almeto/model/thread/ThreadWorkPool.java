/*
 * Runs ThreadWork objects on new threads, at most 16 executing at once, and schedules TimerWork
 * objects on java.util.Timer instances shared per timer tag. queueThreadWork either starts a
 * thread or parks the work as waiting. When a runner finishes, releaseThreadWork marks the work
 * FINAL and hands that same thread the newest waiting work, so the cap bounds live threads rather
 * than queued works. One lock covers both work lists, and the timer table has its own read-write
 * lock. Each TimerStruct counts its works so that the last cancel can stop its Timer.
 */
package com.almeto.model.thread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ThreadWorkPool {
    /**
     * Limit on the size of executingWorks; a new thread is started only while the list is below
     * it.
     */
    private static final int maxWorkCount = 16;
    /**
     * Created on the first overflow; read and changed only while the executingWorkLock write lock
     * is held.
     */
    private static ArrayList<ThreadWork> waitingWorks;
    private static ArrayList<ThreadWork> executingWorks = new ArrayList<ThreadWork>();
    /**
     * Only its write lock is ever taken, so it acts as a plain mutex over both work lists.
     */
    private static ReadWriteLock executingWorkLock = new ReentrantReadWriteLock();

    /**
     * Maps a timer tag to the Timer and works that share it; guarded by timerWorkLock, while each
     * TimerStruct guards its own work list.
     */
    private static HashMap<String, TimerStruct> timerTable = new HashMap<String, TimerStruct>();
    private static ReadWriteLock timerWorkLock = new ReentrantReadWriteLock();

    private ThreadWorkPool() {
    }

    /**
     * Refuses, returning false, any work not in state NONE, so a work that is already queued,
     * running or finished is not queued again.
     */
    public static boolean queueThreadWork(ThreadWork work) {
        boolean startThread = true;
        Lock lock = executingWorkLock.writeLock();
        lock.lock();
        try {
            int state = work.getState();
            if (state != ThreadWork.STATE_NONE) {
                return false;
            }
            // At the cap the work is parked as WAITING and no thread starts; for example, with 16
            // executing, the 17th call adds to waitingWorks and still returns true.
            if (executingWorks.size() >= maxWorkCount) {
                startThread = false;
                work.setState(ThreadWork.STATE_WAITING);
                if (waitingWorks == null) {
                    waitingWorks = new ArrayList<ThreadWork>();
                }
                waitingWorks.add(work);
            } else {
                work.setState(ThreadWork.STATE_EXECUTING);
                executingWorks.add(work);
            }
        } finally {
            lock.unlock();
        }

        // The thread starts after unlocking; the work is already counted as EXECUTING, so
        // releaseThreadWork finds it whenever the runner finishes.
        if (startThread) {
            Thread thread = new Thread(new ThreadWorkInternal(work));
            thread.start();
        }

        return true;
    }

    /**
     * Adds the work to its tag's TimerStruct, creating the struct and a new Timer if needed, then
     * schedules it. Timer.schedule with a period repeats with fixed delay and throws
     * IllegalArgumentException for a period of zero or less.
     */
    public static void scheduleTimerWork(TimerWork work, long delay, long period) {
        TimerStruct ts = null;
        String timerTag = work.getTimerTag();
        // A read lock first covers the common case of an existing tag; addWork synchronizes on the
        // struct, so readers can add concurrently.
        Lock lock = timerWorkLock.readLock();
        lock.lock();
        try {
            ts = timerTable.get(timerTag);
            if (ts != null) {
                ts.addWork(work);
            }
        } finally {
            lock.unlock();
        }

        if (ts == null) {
            lock = timerWorkLock.writeLock();
            lock.lock();
            try {
                // Looked up again under the write lock because another thread may have created the
                // struct between the two locks; without this, two Timers could be made for one
                // tag.
                ts = timerTable.get(timerTag);
                if (ts == null) {
                    ts = new TimerStruct(timerTag, new Timer());
                    timerTable.put(timerTag, ts);
                }
                ts.addWork(work);
            } finally {
                lock.unlock();
            }
        }

        // TimerWorkInternal's constructor stores the task in work.task, which TimerWork.cancel
        // relies on.
        ts.getTimer().schedule(new TimerWorkInternal(work), delay, period);
    }

    /**
     * Called from the runner's finally block after each work. FINAL is set only if the work was in
     * the executing list. A null return means nothing is waiting, and that ends the runner's loop
     * and its thread.
     */
    static ThreadWork releaseThreadWork(ThreadWork work) {
        ThreadWork nextWork = null;
        Lock lock = executingWorkLock.writeLock();
        lock.lock();
        try {
            if (executingWorks.remove(work)) {
                work.setState(ThreadWork.STATE_FINAL);
            }
            if (waitingWorks != null && waitingWorks.size() > 0) {
                // Takes the last waiting entry, so waiting works run newest first. It executes on
                // this thread, so it counts among the executing works.
                int lastIndex = waitingWorks.size() - 1;
                nextWork = waitingWorks.get(lastIndex);
                waitingWorks.remove(lastIndex);
                nextWork.setState(ThreadWork.STATE_EXECUTING);
                executingWorks.add(nextWork);
            }
        } finally {
            lock.unlock();
        }
        return nextWork;
    }

    /**
     * Removes the work from its tag's struct. When none remain, it drops the struct from the table
     * and cancels its Timer, which discards that Timer's scheduled tasks and ends its thread.
     */
    static void cancelTimerWork(TimerWork work) {
        TimerStruct ts = null;
        String timerTag = work.getTimerTag();
        Lock lock = timerWorkLock.readLock();
        lock.lock();
        try {
            ts = timerTable.get(timerTag);
        } finally {
            lock.unlock();
        }

        if (ts == null) {
            return;
        }

        ts.removeWork(work);

        if (ts.getWorkCount() == 0) {
            lock = timerWorkLock.writeLock();
            lock.lock();
            try {
                // Checked again under the write lock because scheduleTimerWork may have added a
                // work meanwhile; in that case ts is cleared so the Timer keeps running.
                if (ts.getWorkCount() == 0) {
                    timerTable.remove(ts.getTag());
                } else {
                    ts = null;
                }
            } finally {
                lock.unlock();
            }
            if (ts != null) {
                // By now the struct is out of the table, so a later schedule on this tag creates a
                // new Timer.
                ts.getTimer().cancel();
            }
        }
    }

    /**
     * True while the work is still listed under its tag, that is, scheduled and not yet removed
     * through cancelTimerWork; TimerWork.isRunning falls back on it.
     */
    static boolean isInUsed(TimerWork work) {
        TimerStruct ts = null;
        String timerTag = work.getTimerTag();
        Lock lock = timerWorkLock.readLock();
        lock.lock();
        try {
            ts = timerTable.get(timerTag);
        } finally {
            lock.unlock();
        }
        return ts != null ? ts.isInList(work) : false;
    }

    /**
     * Per-tag record of one Timer and the works scheduled on it, kept in a growable array whose
     * list methods synchronize on the struct.
     */
    static class TimerStruct {
        private String tag;
        private Timer timer;
        private int workCount;
        private TimerWork[] works;

        public TimerStruct(String tag, Timer timer) {
            this.tag = tag;
            this.timer = timer;
        }

        /**
         * The array starts at 4 slots and grows by 2 when full, copying the first workCount
         * entries; for example, the fifth add makes a 6-slot array.
         */
        public synchronized void addWork(TimerWork work) {
            if (works == null) {
                works = new TimerWork[4];
            } else if(works.length == workCount) {
                TimerWork[] oldWorks = works;
                works = new TimerWork[oldWorks.length + 2];
                System.arraycopy(oldWorks, 0, works, 0, workCount);
            }
            works[workCount++] = work;
        }

        /**
         * Matches by identity. On a match the tail shifts left one place and the freed last slot
         * is nulled; for example, removing index 1 of 3 copies index 2 into 1 and clears index 2.
         */
        public synchronized void removeWork(TimerWork work) {
            if (workCount > 0) {
                for (int i = 0; i < workCount; ++i) {
                    if (works[i] == work) {
                        workCount--;
                        if (i <= workCount) {
                            System.arraycopy(works, i + 1, works, i, workCount
                                    - i);
                        }
                        works[workCount] = null;
                    }
                }
            }
        }

        public synchronized boolean isInList(TimerWork work) {
            boolean result = false;
            if (workCount > 0) {
                for (int i = 0; i < workCount; ++i) {
                    if (works[i] == work) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        public String getTag() {
            return tag;
        }
        public Timer getTimer() {
            return timer;
        }
        public int getWorkCount() {
            return workCount;
        }
    }
}
