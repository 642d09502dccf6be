// Stand-in for the Tencent upload SDK's file info (cloud-storage outside code).
package com.tencent.upload.task.data;

import java.util.Map;

public class FileInfo {
    public String url;
    public String fileId;
    /** file_md5, file_size (bytes), file_type, and photo_width/photo_height for photos. */
    public Map<String, String> extendInfo;
}
