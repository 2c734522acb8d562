/*
 * Downloader that opens the remote stream with HttpURLConnection, leaves the writing to the base
 * flow and disconnects afterwards. The opener zeroes both counters and records the content length
 * when the server reports one. It throws HttpException for any status other than 200, and logs a
 * malformed URL and returns null.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class used to download a distant file
 */
public class HttpDownloadUtils extends BaseHttpFileDownloader {
	private static final String LOG_TAG = "HttpDownloadUtils";
	
	HttpURLConnection _httpUrlConnection;
	
	@Override
	public void downloadFile(@NonNull String urlString, @NonNull String destinationFilePath, @Nullable String fileName) throws Exception {
		super.downloadFile(urlString, destinationFilePath, fileName);
		
		// Reached only when the base download returns normally.
		if (_httpUrlConnection != null)
			_httpUrlConnection.disconnect();
	}

	@Override
	public InputStream openInputStream(@NonNull String urlString) throws HttpException, IOException {
		try
		{
			_totalLoadedBytes = 0;
			_lengthOfFile = 0;
			
			URL url = new URL(urlString);
			
			_httpUrlConnection = (HttpURLConnection) url.openConnection();
			
			// getContentLength gives -1 when the length is unknown, leaving _lengthOfFile at 0 and
			// overriding any earlier setFileSize.
			final long lengthFile = _httpUrlConnection.getContentLength();
			if (lengthFile > 0)
				_lengthOfFile = lengthFile;
	
			// scans the HTTP error to detect if it isn't an error.
			if (_httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new HttpException(_httpUrlConnection.getResponseCode());
			
			// Open the input stream from the remote server
			return _httpUrlConnection.getInputStream();
		}
		catch (MalformedURLException e)
		{
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
			// The base downloadFile then receives null as its stream.
			return null;
		}
	}
	
}
