/*
 * Holds one listed file with no setters. getName gives the local file name, and getFpath gives the
 * camera path that FolderSyncTask appends to the camera address.
 */
package com.tortetec.util;

/**
 * One file of the camera's file list (cmd 3015).
 */
public class FileItem {
	private String name;
	private String fpath;
	private String size;
	private String timecode;
	private String time;

	public FileItem(String name, String fpath, String size, String timecode, String time) {
		this.name = name;
		this.fpath = fpath;
		this.size = size;
		this.timecode = timecode;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getFpath() {
		return fpath;
	}
}
