/*
 * Downloader subclass that keeps the base download flow but supplies no stream. Its opener only
 * zeroes the byte counters and returns null, and its cancel override leaves the cancel flag
 * untouched, so isCanceled stays false.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class used to download a distant file
 */
public class ApacheHttpDownloadUtils extends BaseHttpFileDownloader {

	/**
	 * Constructor
	 */
	public ApacheHttpDownloadUtils() {
		// Replaces the list made by the base field initializer with a fresh empty one.
		_progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	}
	
	@Override
	public void downloadFile(@NonNull String urlString, @NonNull String destinationFilePath, @Nullable String fileName) throws Exception {
		super.downloadFile(urlString, destinationFilePath, fileName);
	}

	@Override
	public InputStream openInputStream(@NonNull String urlString) throws HttpException, IOException {
		_totalLoadedBytes = 0;
		_lengthOfFile = 0;

        return null;
	}

	@Override
	public void cancel() {
	}

	
}
