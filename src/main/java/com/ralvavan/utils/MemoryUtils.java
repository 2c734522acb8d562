package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class MemoryUtils {

	/**
	 * Get the free space percentage (for external memory).
	 * 
	 * @return Free space percentage.
	 */
	public static int getDeviceFreeSpacePercentage() {
		// Multiplying by 100 before dividing keeps integer precision, e.g. 25 GB free of 100 GB
		// gives 25; the long division already truncates before rounding.
		return Math.round(100 * getDeviceFreeBytes() / getDeviceTotalBytes());
	}

	/**
	 * Get the free bytes (for external memory).
	 * 
	 * @return Free num bytes.
	 */
	@SuppressLint("NewApi")
    public static long getDeviceFreeBytes() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Below API 18 only int-based block counts exist; casting both to long before multiplying
		// avoids int overflow on large volumes.
		return Build.VERSION.SDK_INT < 18 ? (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() : stat.getAvailableBytes();
	}

	/**
	 * Get the total bytes (for external memory).
	 * 
	 * @return Total num bytes.
	 */
	@SuppressLint("NewApi")
    public static long getDeviceTotalBytes() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return Build.VERSION.SDK_INT < 18 ? (long) stat.getBlockSize() * (long) stat.getBlockCount() : stat.getTotalBytes();
	}
}
