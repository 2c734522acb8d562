/*
 * Contract for downloaders: downloadFile drives a download, openInputStream supplies the remote
 * stream and writeDistantStream stores it, with listener callbacks and a cancel flag around them.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class used to download a distant file
 */
public interface IHttpDownloadUtils {
	
	public interface ProgressListener {
		
		/**
		 * Given the expected length in bytes as set by the opener.
		 */
		void onStart(final long files);

		/**
		 * In the base implementation progress is a whole percent computed from bytes loaded over
		 * the expected length.
		 */
		void onProgress(final int bytesLoaded, final int totalBytesLoaded, final float progress);

		void onFinish(final int bytesLoaded, final int totalBytesLoaded, final boolean isSuccessful);
	}

	/**
	 * Unchecked, so callers need not catch or declare it.
	 */
	class NotEnoughSpaceDiskException extends RuntimeException {}

	void downloadFile(@NonNull String urlString, @NonNull String destinationFilePath, @Nullable String fileName) throws Exception;
	
	void cancel();

	boolean isCanceled();

	InputStream openInputStream(@NonNull String urlString) throws HttpException, IOException;

	boolean writeDistantStream(@NonNull InputStream input, @NonNull String destinationFilePath, @Nullable String fileName) throws NotEnoughSpaceDiskException, IOException;

	void addProgressListener(@NonNull ProgressListener listener);
	
	void removeProgressListener(@NonNull ProgressListener listener);

	void setFileSize(long fileSize);

}
