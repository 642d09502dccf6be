/*
 * Holds the settings for a logger that writes both to files and to logcat. The root folder and the
 * logcat tag are fixed at construction. The level, file retention, file naming and sizing, flush
 * thresholds and the two per-output enable flags can be changed afterwards. Most setters return
 * this so calls can be chained.
 */
package com.kwai.components;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.kwai.logger.utils.Optional;
import com.kwai.middleware.azeroth.Azeroth;

import java.io.File;

public class MyLogConfig {
	final private File logFileRootFolder;
	final private String logcatTAG;
	
	/**
	 * 63 equals 1|2|4|8|16|32, the bitwise OR of every level value that TraceFormat.getLevelPrefix
	 * maps to a letter.
	 */
	private int logLevel = 63; 

	/**
	 * Three days, in milliseconds.
	 */
	private long fileKeepPeriod = DateUtils.DAY_IN_MILLIS * 3;
	private String fileExt = ".log";
	/**
	 * Each block is 1 MiB, so the default limits of 1 MiB times 36 blocks allow up to 36 MiB of
	 * log files.
	 */
	private int fileBlockSize = 1024 * 1024;	
	private int maxFileBlockCount = 36;
	
	private int flushBuffSize = 4096;
	/**
	 * 15 seconds, in milliseconds.
	 */
	private int flushTimeThreshold = 15 * 1000;
	
	private boolean enableFileTracer = true;
	private boolean enableLogcatTracer = true;
	
	public MyLogConfig(File logFileRootFolder, String logcatTAG) {
		// The debug-mode assertions only run when Azeroth reports debug mode. In release mode the
		// folder is stored unchecked, and the tag goes through Optional with "empty" as its
		// fallback.
		if (Azeroth.get().isDebugMode()) {
			MyAssert.forceAssert(logFileRootFolder != null, "WTF! logFileRootFolder is null");
		}
		if (Azeroth.get().isDebugMode()) {
			MyAssert.forceAssert(!TextUtils.isEmpty(logcatTAG), "WTF! logcatTAG is empty");
		} else {
			logcatTAG = Optional.of(logcatTAG).or("empty");
		}
		this.logFileRootFolder = logFileRootFolder;
		this.logcatTAG = logcatTAG;
	}
	
	public boolean isEnableFileTracer() {
		return this.enableFileTracer;
	}
	
	public MyLogConfig setEnableFileTracer(boolean enable) {
		this.enableFileTracer = enable;
		return this;
	}
	
	public boolean isEnableLogcatTracer() {
		return this.enableLogcatTracer;
	}
	
	public MyLogConfig setEnableLogcatTracer(boolean enable) {
		this.enableLogcatTracer = enable;
		return this;
	}
	
	public String getLogcatTAG() {
		return this.logcatTAG;
	}
	
	public int getLogLevel() {
		return this.logLevel;
	}
	
	public MyLogConfig setLogLevel(int level) {
		this.logLevel = level;
		return this;
	}
	
	public long getFileKeepPeriod() {
		return this.fileKeepPeriod;
	}
	
	public MyLogConfig setFileKeepPeriod(long fileKeepPeriod) {
		this.fileKeepPeriod = fileKeepPeriod;
		return this;
	}
	
	public String getFileExt() {
		return this.fileExt;
	}
	
	public MyLogConfig setFileExt(String fileExt) {
		this.fileExt = fileExt;
		return this;
	}
	
	public int getFileBlockSize() {
		return this.fileBlockSize;
	}
	
	public MyLogConfig setFileBlockSize(int blockSize) {
		this.fileBlockSize = blockSize;
		return this;
	}
	
	public int getMaxFileBlockCount() {
		return this.maxFileBlockCount;
	}
	
	public MyLogConfig setMaxFileBlockCount(int blockCount) {
		this.maxFileBlockCount = blockCount;
		return this;
	}
	
	public int getFlushBuffSize() {
		return this.flushBuffSize;
	}
	
	/**
	 * Returns void, unlike the other setters, so it cannot be chained.
	 */
	public void setFlushBuffSize(int buffSize) {
		this.flushBuffSize = buffSize;
	}
	
	public int getFlushTimeThreshold() {
		return this.flushTimeThreshold;
	}
	
	public void setFlushTimeThreshold(int threshold) {
		this.flushTimeThreshold = threshold;
	}
	
	public File getLogFileRootFolder() {
		return this.logFileRootFolder;
	}
}
