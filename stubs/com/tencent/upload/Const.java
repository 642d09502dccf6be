// Stand-in for the Tencent upload SDK's constants (cloud-storage outside code).
package com.tencent.upload;

public class Const {
    public enum FileType {
        File, Photo
    }
}
