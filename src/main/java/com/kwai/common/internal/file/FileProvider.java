package com.kwai.common.internal.file;

/**
 * The SDK's file provider (authority {@code <package>.allin.fileprovider}), through which files are
 * handed to other apps (WeChat share images).
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
