// Stand-in for the Tencent upload SDK's file delete (cloud-storage outside code).
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudStore;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.CommandTask;

import java.io.IOException;

public class FileDeleteTask extends CommandTask {
    private final IListener listener;

    public FileDeleteTask(String fileId, Const.FileType fileType, String bucket, IListener listener) {
        super(fileType, bucket, fileId);
        this.listener = listener;
    }

    @Override
    protected void execute(UploadManager manager, String path) throws Exception {
        if (!CloudStore.file(path).delete()) {
            throw new IOException("cannot delete " + path);
        }
        CloudStore.remove(path);
        setState(TaskState.SUCCEED);
        listener.onSuccess(null);
    }

    @Override
    protected void onFailure(int code, String msg) {
        listener.onFailure(code, msg);
    }

    public interface IListener {
        void onSuccess(Void result);

        void onFailure(int ret, String msg);
    }
}
