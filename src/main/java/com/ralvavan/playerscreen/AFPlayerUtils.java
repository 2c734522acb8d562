/*
 * Reads a whole comic picture file into memory and passes DRM pictures through an AFAveDRMReader
 * built from the file's folder, name and user. It also logs heap use for the player's memory
 * tracking.
 */
package com.ralvavan.playerscreen;

import android.util.Log;

import com.ralvavan.avecomics.drm.ralvavan.AFAveDRMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and memory helpers of the screen player.
 */
public class AFPlayerUtils
{
	private static final String TAG = "AFPlayerUtils";

	/**
	 * Reads a picture of the comic; a DRM picture goes through the DRM reader of the user.
	 *
	 * @return the picture bytes, or null when the file cannot be read or decoded
	 */
	public static byte[] loadImage(String path, String userID, boolean isDRM)
	{
		File file = new File(path);
		// The buffer is sized from the file length. A missing file gives length 0, then
		// FileInputStream throws, and the catch returns null.
		byte[] data = new byte[(int) file.length()];
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			int offset = 0;
			// Reads until the buffer is full or read returns 0 or -1, so a stream shorter than the
			// length leaves trailing zero bytes.
			for (int n; offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0; )
			{
				offset += n;
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot read " + path + ": " + e.getMessage());
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					// nothing more to do
				}
			}
		}
		if (isDRM)
		{
			// The folder is passed with a trailing separator, or as an empty string when the path
			// has no parent.
			String parent = file.getParent() == null ? "" : file.getParent() + File.separator;
			AFAveDRMReader reader = new AFAveDRMReader(parent, file.getName(), userID);
			reader.setFileByte(data);
			data = reader.uncode();
		}
		return data;
	}

	/**
	 * Logs the memory the heap uses, for the given class.
	 */
	public static void logHeap(Class<?> clazz)
	{
		Runtime runtime = Runtime.getRuntime();
		// Used memory is total minus free, in KB: 64 MB total with 16 MB free logs 49152 KB used.
		long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
		Log.d(TAG, clazz.getSimpleName() + " heap: " + usedKb + " KB used of " + runtime.maxMemory() / 1024 + " KB");
	}
}
