// Stand-in for the Tencent upload SDK's task base (cloud-storage outside code): id, state, sign, and
// the pause/resume/cancel the UploadManager forwards.
package com.tencent.upload.task;

import com.tencent.upload.UploadManager;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ITask {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int taskId = NEXT_ID.getAndIncrement();
    private TaskState state = TaskState.WAITING;
    protected String auth;

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getTaskId() {
        return taskId;
    }

    public synchronized TaskState getTaskState() {
        return state;
    }

    /** Runs the task on a thread of the manager. */
    public abstract void run(UploadManager manager);

    protected void onStateChange(TaskState state) {
    }

    protected void setState(TaskState newState) {
        synchronized (this) {
            state = newState;
            notifyAll();
        }
        onStateChange(newState);
    }

    /** Moves a waiting task to SENDING; false when it was cancelled before it ran. */
    protected boolean begin() {
        synchronized (this) {
            if (state == TaskState.CANCEL) {
                return false;
            }
        }
        setState(TaskState.SENDING);
        return true;
    }

    /** Blocks while paused; false once the task is cancelled. */
    protected synchronized boolean waitWhilePaused() {
        while (state == TaskState.PAUSE) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return state != TaskState.CANCEL;
    }

    public boolean pause() {
        synchronized (this) {
            if (state != TaskState.WAITING && state != TaskState.SENDING) {
                return false;
            }
        }
        setState(TaskState.PAUSE);
        return true;
    }

    public boolean resume() {
        synchronized (this) {
            if (state != TaskState.PAUSE) {
                return false;
            }
        }
        setState(TaskState.SENDING);
        return true;
    }

    public boolean cancel() {
        synchronized (this) {
            if (state == TaskState.SUCCEED || state == TaskState.FAILED || state == TaskState.CANCEL) {
                return false;
            }
        }
        setState(TaskState.CANCEL);
        return true;
    }

    public enum TaskState {
        WAITING, SENDING, PAUSE, CANCEL, FAILED, SUCCEED
    }
}
