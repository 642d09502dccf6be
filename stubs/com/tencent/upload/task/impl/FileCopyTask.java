// Stand-in for the Tencent upload SDK's file copy (cloud-storage outside code): copies a stored file
// to a new file id of the same bucket.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudStore;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.nio.file.Files;

public class FileCopyTask extends CommandTask {
    private final String destFileId;
    private final IListener listener;

    public FileCopyTask(Const.FileType fileType, String bucket, String srcFileId, String destFileId, IListener listener) {
        super(fileType, bucket, srcFileId);
        this.destFileId = destFileId;
        this.listener = listener;
    }

    @Override
    protected void execute(UploadManager manager, String path) throws Exception {
        String destPath = CloudStore.path(manager.getAppid(), bucket, destFileId);
        File dest = CloudStore.file(destPath);
        if (dest == null || dest.exists()) {
            failed(CloudStore.ERROR_PATH_CONFLICT, "path conflict: " + destPath);
            return;
        }
        dest.getParentFile().mkdirs();
        Files.copy(CloudStore.file(path).toPath(), dest.toPath());
        CloudStore.setAttribute(destPath, CloudStore.getAttribute(path));
        setState(TaskState.SUCCEED);
        listener.onSuccess(CloudStore.fileInfo(destPath, destFileId, fileType));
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
