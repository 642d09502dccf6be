// Stand-in for the Tencent upload SDK's object stat (cloud-storage outside code): the stored file's
// directory entry.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudStore;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.Dentry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

public class ObjectStatTask extends CommandTask {
    private final IListener listener;

    /** flag is passed through as the SDK takes it; the stand-in has no use for it. */
    public ObjectStatTask(Const.FileType fileType, String bucket, String fileId, int flag, IListener listener) {
        super(fileType, bucket, fileId);
        this.listener = listener;
    }

    @Override
    protected void execute(UploadManager manager, String path) throws Exception {
        File f = CloudStore.file(path);
        BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        Dentry d = new Dentry();
        d.name = f.getName();
        d.sha = CloudStore.digest(f, "SHA-1");
        d.path = path;
        d.type = "file";
        d.accessUrl = CloudStore.url(path);
        d.attribute = CloudStore.getAttribute(path);
        d.fileSize = f.length();
        d.fileLength = f.length();
        d.createTime = attrs.creationTime().toMillis() / 1000;
        d.modifyTime = attrs.lastModifiedTime().toMillis() / 1000;
        CmdTaskRsp rsp = new CmdTaskRsp();
        rsp.msg = "SUCCEED";
        rsp.inode = d;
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
