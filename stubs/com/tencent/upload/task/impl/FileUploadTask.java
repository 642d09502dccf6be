// Stand-in for the Tencent upload SDK's file upload (cloud-storage outside code): stores the file
// under the caller's file id with its attribute.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;

public class FileUploadTask extends UploadTask {
    public FileUploadTask(String bucket, String filePath, String fileId, String attribute, IUploadTaskListener listener) {
        super(filePath, listener);
        this.bucket = bucket;
        this.fileId = fileId;
        this.attribute = attribute;
    }
}
