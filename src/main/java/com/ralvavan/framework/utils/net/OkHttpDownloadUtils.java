/*
 * Downloader that opens the remote stream with OkHttp and keeps the response body open while the
 * base flow writes it, closing it afterwards. By default it uses a shared static client with
 * 20-second connect and read timeouts and an in-memory cookie store. A client passed to the
 * constructor is stored in a static field and replaces the default for every instance from then
 * on.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.io.IOUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Class used to download a distant file
 */
public class OkHttpDownloadUtils extends BaseHttpFileDownloader {
	
	/**
	 * Cookies are keyed by the full URL, so they are sent back only to that exact URL, and each
	 * response replaces the stored list.
	 */
	static OkHttpClient _client = new OkHttpClient.Builder().cookieJar(new CookieJar() {

		private final HashMap<HttpUrl, List<Cookie>> _cookieStore = new HashMap<HttpUrl, List<Cookie>>();

		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			_cookieStore.put(url, cookies);
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> cookies = _cookieStore.get(url);
			// A URL with no stored cookies gets an empty list.
			return cookies != null ? cookies : new ArrayList<Cookie>();
		}
	}).connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
	
	public static OkHttpClient getOkHttpClient() {
		return _client;
	}
	
	/**
	 * Set an OkHttpClient to options
	 * @param client the OkHttpClient to use
	 */
	public OkHttpDownloadUtils(OkHttpClient client) {
		_progressListeners = new CopyOnWriteArrayList<ProgressListener>();
		_otherClient = client;
	}
	
	/**
	 * Constructor
	 */
	public OkHttpDownloadUtils() {
		_progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	}
	
	/**
	 * Static: set by the one-argument constructor and read by every instance's opener.
	 */
	static OkHttpClient _otherClient;
	ResponseBody _responseBody;
	
	@Override
	public void downloadFile(@NonNull String urlString, @NonNull String destinationFilePath, @Nullable String fileName) throws Exception {
		try {
			super.downloadFile(urlString, destinationFilePath, fileName);
		} finally {
			// Closing the body releases the response; clearing the field keeps a later call from
			// closing it twice.
			if (_responseBody != null) {
				_responseBody.close();
				_responseBody = null;
			}
		}
	}

	@Override
	public InputStream openInputStream(@NonNull String urlString) throws HttpException, IOException {
		// _lengthOfFile is not reset, so without a reported length it keeps the setFileSize value
		// or the previous download's length.
		_totalLoadedBytes = 0;
		Response response = null;
		try {
			Request request = new Request.Builder().url(urlString).build();
			OkHttpClient client = (_otherClient != null) ? _otherClient : _client;
			
			response = client.newCall(request).execute();
			_responseBody = response.body();
			
			// A missing body or any status other than 200 throws with that status code.
			if (_responseBody == null || response.code() != HttpURLConnection.HTTP_OK) {
				throw new HttpException(response.code());
			}

			final long lengthFile = _responseBody.contentLength();
			if (lengthFile > 0)
				_lengthOfFile = lengthFile;

			// Open the input stream from the remote server
			return _responseBody.byteStream();
		} catch (Exception e) {
            // On failure the response is closed before rethrowing; on success it stays open
            // through _responseBody.
            IOUtils.closeQuietly(response);
			throw e;
		}
	}
	
}
