// Stand-in for the Tencent upload SDK's UploadManager (cloud-storage outside code): runs upload
// tasks and commands against the CloudStore, and pauses/resumes/cancels them by task id.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
    private final String appid;
    private final Map<Integer, ITask> tasks = new ConcurrentHashMap<Integer, ITask>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public UploadManager(Context context, String appid, Const.FileType fileType, String persistenceId) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }

    public boolean upload(ITask task) {
        return submit(task);
    }

    public boolean sendCommand(ITask task) {
        return submit(task);
    }

    public boolean cancel(int taskId) {
        ITask task = tasks.get(taskId);
        return task != null && task.cancel();
    }

    public boolean pause(int taskId) {
        ITask task = tasks.get(taskId);
        return task != null && task.pause();
    }

    public boolean resume(int taskId) {
        ITask task = tasks.get(taskId);
        return task != null && task.resume();
    }

    /** Accepts a task that has not been sent before. */
    private boolean submit(final ITask task) {
        if (task == null || task.getTaskState() != ITask.TaskState.WAITING || tasks.containsKey(task.getTaskId())) {
            return false;
        }
        tasks.put(task.getTaskId(), task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run(UploadManager.this);
                } finally {
                    tasks.remove(task.getTaskId());
                }
            }
        });
        return true;
    }
}
