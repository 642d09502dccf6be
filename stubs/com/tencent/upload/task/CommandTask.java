// Part of the Tencent upload SDK stand-in (cloud-storage outside code): a command on one stored
// file (stat, delete, copy), run after its sign is checked.
package com.tencent.upload.task;

import com.tencent.upload.CloudStore;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;

public abstract class CommandTask extends ITask {
    protected final Const.FileType fileType;
    protected final String bucket;
    protected final String fileId;

    protected CommandTask(Const.FileType fileType, String bucket, String fileId) {
        this.fileType = fileType;
        this.bucket = bucket;
        this.fileId = fileId;
    }

    @Override
    public void run(UploadManager manager) {
        if (!begin()) {
            return;
        }
        String path = CloudStore.path(manager.getAppid(), bucket, fileId);
        if (!CloudStore.verify(auth, path, fileId)) {
            failed(CloudStore.ERROR_SIGN, "check sign failed");
        } else if (CloudStore.file(path) == null || !CloudStore.file(path).isFile()) {
            failed(CloudStore.ERROR_NOT_EXIST, "file not exist: " + path);
        } else {
            try {
                execute(manager, path);
            } catch (Exception e) {
                failed(CloudStore.ERROR_LOCAL_FILE, String.valueOf(e.getMessage()));
            }
        }
    }

    /** Does the command on the existing file at path, then calls back success. */
    protected abstract void execute(UploadManager manager, String path) throws Exception;

    protected abstract void onFailure(int code, String msg);

    protected void failed(int code, String msg) {
        setState(TaskState.FAILED);
        onFailure(code, msg);
    }

    public static class CmdTaskRsp {
        public String msg;
        public Dentry inode;
    }
}
