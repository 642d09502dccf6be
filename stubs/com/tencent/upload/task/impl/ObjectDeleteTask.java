// Stand-in for the Tencent upload SDK's object delete (cloud-storage outside code).
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudStore;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.CommandTask;

import java.io.IOException;

public class ObjectDeleteTask extends CommandTask {
    private final IListener listener;

    /** flag is passed through as the SDK takes it; the stand-in has no use for it. */
    public ObjectDeleteTask(Const.FileType fileType, String bucket, String fileId, int flag, IListener listener) {
        super(fileType, bucket, fileId);
        this.listener = listener;
    }

    @Override
    protected void execute(UploadManager manager, String path) throws Exception {
        if (!CloudStore.file(path).delete()) {
            throw new IOException("cannot delete " + path);
        }
        CloudStore.remove(path);
        CmdTaskRsp rsp = new CmdTaskRsp();
        rsp.msg = "SUCCEED";
        setState(TaskState.SUCCEED);
        listener.onSuccess(rsp);
    }

    @Override
    protected void onFailure(int code, String msg) {
        listener.onFailure(code, msg);
    }

    public interface IListener {
        void onSuccess(CmdTaskRsp result);

        void onFailure(int ret, String msg);
    }
}
