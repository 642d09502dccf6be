// Stand-in for the Tencent upload SDK's file stat (cloud-storage outside code).
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudStore;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.data.FileInfo;

public class FileStatTask extends CommandTask {
    private final IListener listener;

    public FileStatTask(String fileId, Const.FileType fileType, String bucket, IListener listener) {
        super(fileType, bucket, fileId);
        this.listener = listener;
    }

    @Override
    protected void execute(UploadManager manager, String path) throws Exception {
        FileInfo info = CloudStore.fileInfo(path, fileId, fileType);
        setState(TaskState.SUCCEED);
        listener.onSuccess(info);
    }

    @Override
    protected void onFailure(int code, String msg) {
        listener.onFailure(code, msg);
    }

    public interface IListener {
        void onSuccess(FileInfo result);

        void onFailure(int ret, String msg);
    }
}
