// Part of the Tencent upload SDK stand-in (cloud-storage outside code): an upload copies the local
// file into the store in chunks, reporting progress and honouring pause/resume/cancel.
package com.tencent.upload.task;

import com.tencent.upload.CloudStore;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class UploadTask extends ITask {
    private static final int CHUNK = 4096;

    protected final IUploadTaskListener listener;
    protected final String srcPath;
    protected String bucket;
    protected String fileId;
    protected String attribute = "";
    protected Const.FileType fileType = Const.FileType.File;

    protected UploadTask(String srcPath, IUploadTaskListener listener) {
        this.srcPath = srcPath;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    @Override
    protected void onStateChange(TaskState state) {
        listener.onUploadStateChange(state);
    }

    @Override
    public void run(UploadManager manager) {
        if (!begin()) {
            return;
        }
        String path = CloudStore.path(manager.getAppid(), bucket, fileId);
        File src = new File(srcPath);
        File dst = CloudStore.file(path);
        if (!CloudStore.verify(auth, path, fileId)) {
            fail(CloudStore.ERROR_SIGN, "check sign failed");
            return;
        }
        if (!src.isFile()) {
            fail(CloudStore.ERROR_LOCAL_FILE, "file not found: " + srcPath);
            return;
        }
        if (dst == null || dst.exists()) {
            fail(CloudStore.ERROR_PATH_CONFLICT, "path conflict: " + path);
            return;
        }
        File part = new File(dst.getPath() + ".part");
        try {
            dst.getParentFile().mkdirs();
            long total = src.length();
            long sent = 0;
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[CHUNK];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (!waitWhilePaused()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    listener.onUploadProgress(total, sent);
                }
            } finally {
                out.close();
                in.close();
                if (getTaskState() == TaskState.CANCEL) {
                    part.delete();
                }
            }
            if (!part.renameTo(dst)) {
                throw new IOException("cannot store " + path);
            }
            CloudStore.setAttribute(path, attribute);
            FileInfo info = CloudStore.fileInfo(path, fileId, fileType);
            setState(TaskState.SUCCEED);
            listener.onUploadSucceed(info);
        } catch (IOException e) {
            part.delete();
            fail(CloudStore.ERROR_LOCAL_FILE, String.valueOf(e.getMessage()));
        }
    }

    private void fail(int code, String msg) {
        setState(TaskState.FAILED);
        listener.onUploadFailed(code, msg);
    }
}
