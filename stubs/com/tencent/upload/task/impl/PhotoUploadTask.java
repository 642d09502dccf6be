// Stand-in for the Tencent upload SDK's photo upload (cloud-storage outside code): the store gives
// the photo a new file id.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;

import java.util.UUID;

public class PhotoUploadTask extends UploadTask {
    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        super(filePath, listener);
        fileId = UUID.randomUUID().toString();
        fileType = Const.FileType.Photo;
    }
}
