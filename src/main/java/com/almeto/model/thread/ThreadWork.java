/*
 * Base class for a unit of background work whose state, held in a SafeInteger, is moved by
 * ThreadWorkPool and its runners: NONE, then EXECUTING or WAITING, then FINAL. Subclasses supply
 * execute and may override the beforeExecute and afterExecute hooks, which the runner calls around
 * it.
 */
package com.almeto.model.thread;

public abstract class ThreadWork {
    private Object tag;
    private SafeInteger state = new SafeInteger(STATE_NONE);
    public static final int STATE_NONE = 0;
    public static final int STATE_EXECUTING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_FINAL = 3;

    /**
     * Assigned by the runners in this package to the thread that is executing the work, just
     * before each run.
     */
    Thread currentThread;
    protected abstract void execute() throws Exception;

    public ThreadWork(Object tag) {
        this();
        setTag(tag);
    }

    public ThreadWork() {
    }

    protected void beforeExecute() {
    }

    protected void afterExecute(Exception ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the afterExecute hook so that an exception thrown by an override is printed instead of
     * escaping into the runner's loop.
     */
    void processAfterExecute(Exception ex) {
        try {
            afterExecute(ex);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    public int getState() {
        return state.getValue();
    }

    void setState(int newState) {
        state.setValue(newState);
    }

    public boolean isRunning() {
        return getState() == STATE_EXECUTING;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
