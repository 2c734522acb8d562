/*
 * Runs the download flow shared by the concrete downloaders. downloadFile gets a stream from the
 * subclass's openInputStream and writes it through writeDistantStream, either into a hidden
 * temporary folder or straight into an existing destination. It then moves the result into place
 * and removes the temporary folder in a finally block. writeDistantStream checks free disk space,
 * then either extracts a detected ZIP archive entry by entry or copies the stream to one file via
 * writeFile. The byte counters, expected length, ZIP stream and cancel flag are instance fields
 * shared by the opener and the writers, so two downloads on one instance would share them.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.io.FileWalker;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public abstract class BaseHttpFileDownloader implements IHttpDownloadUtils
{
	private static final String LOG_TAG = "BaseHttpFileDownloader";
	
	/**
	 * Minimum gap in milliseconds between two progress callbacks from writeFile.
	 */
	public static final int PROGRESS_REFRESH_MIN_DELAY = 500; // ms
	
	/**
	 * Size of the copy buffer and of the mark limit used for ZIP detection.
	 */
	protected static final int BUF_SIZE = 256 * 1024;  // 256kb
	
	protected ZipInputStream _zis;

	protected AtomicBoolean _cancel = new AtomicBoolean(false);
	
	protected AtomicBoolean _automaticallyExtractZip = new AtomicBoolean(true);
	
	/**
	 * Uptime in milliseconds of the last progress callback; starts at construction time.
	 */
	protected float _lastProgressTime = SystemClock.uptimeMillis();
	protected long _totalLoadedBytes = 0;
	/**
	 * Expected byte count; -1 until an opener or setFileSize sets it.
	 */
	protected long _lengthOfFile = -1;
	
	protected CopyOnWriteArrayList<ProgressListener> _progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	
	@SuppressFBWarnings({"DM_DEFAULT_ENCODING", "WEAK_MESSAGE_DIGEST" })
	public static String md5(String string) {
        
		byte[] hash;
        
		try {
                // getBytes uses the platform default charset; if MD5 is unavailable the error is
                // logged and an empty string returned.
                hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } 
		catch (NoSuchAlgorithmException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        
        // Bytes are appended without zero padding
        for (byte b : hash) {
                // For example a byte 0x0A adds "a" rather than "0a", so the result can be shorter
                // than 32 characters.
                hex.append(Integer.toHexString(b & 0xFF));
        }
        
        return hex.toString();
	}
	
	@Override
	@SuppressFBWarnings("RE_CANT_USE_FILE_SEPARATOR_AS_REGULAR_EXPRESSION")
	public void downloadFile(@NonNull String urlString, @NonNull String destinationFilePath, @Nullable String fileName) throws Exception 
	{
		// Prepare HTTP download.
		InputStream inputStream = null;
		boolean download = false;
		// Hidden folder name derived from the URL, so each URL gets its own temporary folder under
		// the destination.
		String destinationFolder = getTmpFile(urlString);
		final File tmpDestinationFile = new File(destinationFilePath + File.separator + destinationFolder);

		
		if (TextUtils.isEmpty(fileName))
		{
			// Falls back to the last URL path segment; a URL ending in a slash leaves it empty and
			// gets the timestamp name below.
			fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
		}
		if (TextUtils.isEmpty(fileName))
			fileName = "downloaded_file_" + System.currentTimeMillis();

		final String destinationPathWithFileName = destinationFilePath + File.separator + fileName;
		final File destinationFolderForLinkAfterDownload = new File(destinationPathWithFileName);
		// Captured before writing so cleanup deletes the destination only if this call created it.
		final boolean destinationExistedBefore = destinationFolderForLinkAfterDownload.exists();

        try
		{
			// Try to download the file
			if (urlString != null)
			{
				// Nothing to download; the cleanup below reports the failure
				if (destinationFilePath == null && _cancel.get()) {
					return;
				}

				// The opener resets the counters and sets _lengthOfFile, which performStart and
				// the space check then read.
				inputStream = openInputStream(urlString);

				if (!isCanceled())
				{
					performStart(_lengthOfFile);

					// A new destination is written into the temporary folder first; an existing
					// one is written to directly under its final name.
					if (!destinationFolderForLinkAfterDownload.exists())
					{
						download = writeDistantStream(inputStream, destinationFilePath, destinationFolder);
					}
					else
					{
						download = writeDistantStream(inputStream, destinationFilePath, fileName);
					}
				}

				// When both folders exist, the temporary content is merged file by file into the
				// destination; otherwise the temporary folder is renamed into place.
				if (tmpDestinationFile.exists())
				{
					if (destinationFolderForLinkAfterDownload.exists())
					{
						FileWalker walker = new FileWalker(tmpDestinationFile);
						walker.walk();
						File[] files = walker.listAllFileRecursively();
						for (File file : files) {
							// The path is cut after its first component starting with a dot, taken
							// as the temporary folder: /data/dl/.ab12/img/a.png gives /img/a.png,
							// which is moved to the destination plus that suffix. With no such
							// component, the whole path after its first component is kept.
							String[] splitPath = file.getPath().split(File.separator);
							String rootPath = "";
							int indexToRemove = 0;

							for (int i = 0; i < splitPath.length; i++) {
								if (splitPath[i].startsWith(".")) {
									indexToRemove = i;
									break;
								}
							}

							for (int i = indexToRemove + 1; i < splitPath.length; i++) {
								rootPath += File.separator + splitPath[i];
							}

							String toPath = destinationFolderForLinkAfterDownload.getPath() + rootPath;
							File currentFile = new File(toPath);

							// A rename fails when the target's parent folders are missing, so they
							// are created and the rename retried.
							if (!file.renameTo(currentFile)) {
								currentFile.getParentFile().mkdirs();
								file.renameTo(currentFile);
							}
						}
					}
					else
					{
						tmpDestinationFile.renameTo(destinationFolderForLinkAfterDownload);
					}
				}
			}
		}
		catch (Exception exception)
		{
			// A canceled download ends quietly, other failures are rethrown
			if (isCanceled() == false)
			{
				throw exception;
			}
		}
		finally
		{
			// Always delete the temporary files, and the destination if a failed download created it.
			if (tmpDestinationFile.exists())
				FileUtils.deleteDirectory(tmpDestinationFile.getPath());
			// Skipped on success, and when the destination existed before, so earlier content is
			// kept.
			if (download == false && !destinationExistedBefore && destinationFolderForLinkAfterDownload.exists())
				FileUtils.deleteDirectory(destinationPathWithFileName);
	
			// Runs on success, failure and early return alike; the long counters are narrowed to
			// int for listeners.
			performFinish((int) _totalLoadedBytes, (int) _lengthOfFile, download);
		}
	}

	public String getTmpFile(@NonNull String urlString)
	{
		return "." + md5(urlString);
	}

	/**
	 * Integer division rounds down to whole megabytes: 1,572,864 bytes needs 1 MB, and an unknown
	 * length of 0 or -1 needs 0, so the check passes.
	 */
	private void checkAvailableSpace(String destinationPath, int distantStreamLength) throws NotEnoughSpaceDiskException
	{
		// Compute required space
		int requiredRemainingSpace = distantStreamLength / (1024 * 1024);

		// Get current space available on the disk
		float availableDiskSpace = FileUtils.megabytesAvailable(destinationPath);

		if (requiredRemainingSpace > availableDiskSpace)
		{
			throw new NotEnoughSpaceDiskException();
		}
	}

	@Override
	public boolean writeDistantStream(@NonNull InputStream input, @NonNull String destinationFolderPath, @Nullable String fileName) throws NotEnoughSpaceDiskException, IOException
	{
		// Throws before any stream is read when the expected length needs more megabytes than are
		// free.
		checkAvailableSpace(destinationFolderPath, (int) _lengthOfFile);

		_zis = null;
		ZipEntry ze = null;
		
		try
		{
			// Zip detection reads ahead through a buffer; if no entry is found the buffer is
			// rewound and the plain write reads from its start.
			if (_automaticallyExtractZip.get() == true)
			{
				BufferedInputStream bufferedInput = new BufferedInputStream(input);
				// The reset below only works while detection has read no more than BUF_SIZE bytes
				// past this mark.
				bufferedInput.mark(BUF_SIZE);
				_zis = new ZipInputStream(bufferedInput);
				ze = _zis.getNextEntry();
				if (ze == null)
				{
					bufferedInput.reset();
					input = bufferedInput;
				}
			}
			
			if(ze == null)
			{
				writeFile(input, destinationFolderPath, fileName, false);
			}
			else
			{
				// Entries go under a subfolder named fileName when one is given, else straight
				// into the destination folder.
				String rootFolder = destinationFolderPath;
				if (!TextUtils.isEmpty(fileName))
				{
					rootFolder += File.separator + fileName;
				}
				File rootDir = new File(rootFolder);
				if (!rootDir.exists())
					rootDir.mkdirs();

				while (isCanceled() == false && ze != null)
				{
					File file = new File(rootFolder + File.separator + ze.getName());
					// Canonical paths resolve .. segments, so an entry such as ../x under /d/f
					// resolves to /d/x and stops extraction with an IOException.
					if (!isInsideFolder(rootDir, file))
						throw new IOException("Zip entry outside of the destination folder: " + ze.getName());
					// Entries whose target already exists are skipped; getNextEntry then moves
					// past their data.
					if (!file.exists())
					{
						writeFile(_zis, rootFolder, ze.getName(), ze.isDirectory(), ze.getSize(), ze.getCompressedSize());
					}
					// After a cancel the loop ends without reading the next entry header.
					if (isCanceled() == false)
						ze = _zis.getNextEntry();
				}
			}
		}
		finally 
		{
			// Closing the ZipInputStream also closes the stream it wraps, including the input in
			// the non-ZIP case.
			com.ralvavan.framework.utils.io.FileUtils.closeQuietly(_zis);
		}
		
		// Success here means only that no cancel happened.
		return !isCanceled();
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps /d/f2 from counting as inside /d/f.
		String folderPrefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return filePath.equals(folderPath) || filePath.startsWith(folderPrefix);
	}

	public void writeFile(InputStream input, String parentDirPath, String fileName, boolean isDir) throws IOException
	{
		// Equal sizes make the progress scaling ratio 1, so every byte read counts.
		this.writeFile(input, parentDirPath, fileName, isDir, _lengthOfFile, _lengthOfFile);
	}
	
	public void writeFile(InputStream input, String parentDirPath, String fileName, boolean isDir, long uncompressedFileSize, long compressedFileSize) throws IOException
	{
		BufferedOutputStream outStream = null;
		
		try
		{
			String filePath = parentDirPath + File.separator + fileName;
			File file = new File(filePath);
	
			if (isDir)
			{
				// A directory entry replaces any existing directory with an empty one and writes
				// no data.
				if (file.exists())
					FileUtils.deleteDirectory(file.getAbsolutePath());
	
				if (!file.mkdirs())
					throw new FileNotFoundException("Directory not found: " + file.getAbsolutePath());
			}
			else
			{
				File parentDir = new File(file.getParent());
				if (!parentDir.exists() && !parentDir.mkdirs())
					throw new FileNotFoundException("Directory not found: " + parentDir.getAbsolutePath());
			}
			
			if (!isDir)
			{
				byte[] buffer = new byte[BUF_SIZE];

				outStream = new BufferedOutputStream(new FileOutputStream(filePath));
				int count;

				// Cancel is checked before every read, so a cancel stops the copy within one
				// buffer.
				while (isCanceled() == false && (count = input.read(buffer)) > -1)
				{
					outStream.write(buffer, 0, count);

					// Scale the read bytes to the compressed size; unknown sizes count as is
					_totalLoadedBytes += uncompressedFileSize != 0 ? (count * compressedFileSize / uncompressedFileSize) : count;
	
					long now = SystemClock.uptimeMillis();
					// Throttles callbacks to at most one per 500 ms; the percent uses integer
					// division, so 300 of 1200 bytes gives 25.
					if ((_lastProgressTime + PROGRESS_REFRESH_MIN_DELAY) < now)
					{
						// Update progress
						performProgress((int) _totalLoadedBytes, (int) _lengthOfFile, _lengthOfFile != 0 ? ((_totalLoadedBytes * 100) / _lengthOfFile) : 0);
						_lastProgressTime = SystemClock.uptimeMillis();
					}
				}
			}
		}
		finally
		{
			com.ralvavan.framework.utils.io.FileUtils.closeQuietly(outStream);
		}
	}
	
	@Override
	public void addProgressListener(@NonNull ProgressListener listener) 
	{
		// Null is ignored even though the parameter is marked non-null.
		if (listener != null)
			_progressListeners.add(listener);
	}
	
	@Override
	public void removeProgressListener(@NonNull ProgressListener listener) {
		if (listener != null)
			_progressListeners.remove(listener);
	}
	
	/**
	 * Same effect as removeProgressListener.
	 */
	public void removeListener(@NonNull ProgressListener listener) {
		if (listener != null)
			_progressListeners.remove(listener);
	}
	
	public void performStart(long lengthOfFile) {
		for (ProgressListener listener : _progressListeners) {
			listener.onStart(lengthOfFile);
		}
	}
	
	public void performFinish(int bytesLoaded, int totalBytesLoaded, boolean isSuccessful) {
		for (ProgressListener listener : _progressListeners) {
			listener.onFinish(bytesLoaded, totalBytesLoaded, isSuccessful);
		}
	}
	
	public void performProgress(int bytesLoaded, int totalBytesLoaded, float progressPercent) {
		for (ProgressListener listener : _progressListeners) {
			listener.onProgress(bytesLoaded, totalBytesLoaded, progressPercent);
		}
	}
	
	@Override
	public void cancel() {
		// Loops in writeFile and writeDistantStream poll this flag; nothing here clears it, so
		// later downloads on this instance stop before writing.
		_cancel.set(true);
	}
	
	@Override
	public boolean isCanceled() {
		return _cancel.get();
	}
	
	public boolean isAutomaticallyExtractZIP() {
		return _automaticallyExtractZip.get();
	}
	
	/**
	 * Extraction is on by default; when off, every stream is written as one file.
	 */
	public void setAutomaticallyExtractZIP(boolean automaticallyExtractZIP) {
		_automaticallyExtractZip.set(automaticallyExtractZIP);
	}

	@Override
	public void setFileSize(long fileSize) {
		// The HttpURLConnection and no-stream openers reset this to 0 before use; the OkHttp
		// opener keeps it unless the server reports a length.
		this._lengthOfFile = fileSize;
	}
}
