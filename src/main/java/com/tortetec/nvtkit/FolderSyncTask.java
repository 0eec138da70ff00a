/*
 * Fetches the file list, then downloads each item over HTTP into the local folder, which must
 * already exist. The URL is the camera address followed by the item's FPATH.
 */
package com.tortetec.nvtkit;

import android.util.Log;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Copies each file of the camera's file list (cmd 3015) that the local folder lacks, saved under
 * its NAME, so the album shows what the camera holds.
 */
class FolderSyncTask implements Runnable {
	@Override
	public void run() {
		ParseResult pr = CameraClient.getFileList();
		if (pr == null || pr.getFileItemList() == null) {
			return;
		}
		for (Object o : pr.getFileItemList()) {
			FileItem fi = (FileItem) o;
			File local = new File(Util.getLocalFolder(), fi.getName());
			// Only the NAME is checked, so an item is skipped when a file of that name is already
			// present, whether it came from an earlier sync or from an earlier item in this list.
			if (local.exists()) {
				continue;
			}
			try (InputStream in = new URL("http://" + Util.getDeciceIP() + fi.getFpath()).openStream()) {
				Files.copy(in, local.toPath());
			} catch (Exception e) {
				// A failed copy leaves no partial file behind, so the next run tries that file
				// again.
				local.delete();
				Log.e("FolderSyncTask", "can't copy " + fi.getFpath(), e);
			}
		}
	}
}
