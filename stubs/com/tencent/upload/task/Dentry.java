// Stand-in for the Tencent upload SDK's directory entry (cloud-storage outside code).
package com.tencent.upload.task;

public class Dentry {
    public String name;
    public String sha;
    public String path;
    public String type;
    public String accessUrl;
    public String attribute;
    public long fileSize;
    public long fileLength;
    /** Seconds since the epoch. */
    public long createTime;
    public long modifyTime;
}
