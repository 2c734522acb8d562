package com.ralvavan.zip;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.ralvavan.exceptions.NoSpaceAvailableException;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface.Priority;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Background task that extracts a zip into a folder, publishing SimpleProgress updates; process
 * returns null and reports failure only by throwing.
 */
public class UnzipTask extends Task<String[], SimpleProgress, String>
{

	private static final int DEFAULT_BUFFER_SIZE = 4096;
	private static final String LOG_TAG = "UnzipTask";
	private String _zipPath;
	private String _targetPath;
	/**
	 * Reset to 0 when an extraction is cancelled or fails, so a nonzero value only follows a
	 * finished run.
	 */
	private int _nbrTotalFilesFromZip = 0;
	private long _totalByteFromZip = 0;
	private boolean _deleteZipIfSuccess;
	private boolean _keepTarget;
	private Context _context;

	/**
	 * Constructs a Unzip task, has to be run using asynctask@execute
	 * 
	 * @param context
	 *            context
	 * @param zipPath
	 *            zip file to unzip
	 * @param targetPath
	 *            absolute path to destination folder
	 * @param deleteZipIfSuccess
	 *            whether to delete zip file if unzip operation completed successfully
	 */
	public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipIfSuccess)
	{
		this(context, zipPath, targetPath, deleteZipIfSuccess, false);
	}

	/**
	 * Constructs a Unzip task, has to be run using asynctask@execute
	 * 
	 * @param context
	 *            context
	 * @param zipPath
	 *            zip file to unzip
	 * @param targetPath
	 *            absolute path to destination folder
	 * @param deleteZipIfSuccess
	 *            whether to delete zip file if unzip operation completed successfully
	 * @param keepTarget
	 *            whether to keep target folder at end (if not set, target is first unziped in a temp folder then moved to actual target). Safer but consume NBR_FILE * 2 in inodes.
	 */
	public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipIfSuccess, boolean keepTarget)
	{
		_context = context;
		_zipPath = zipPath;
		_targetPath = targetPath;
		_deleteZipIfSuccess = deleteZipIfSuccess;
		_keepTarget = keepTarget;
	}

	/**
	 * Allow to extract only specified files.
	 * 
	 * @param filesToUnzip
	 *            files to extract
	 * @param destPath
	 *            destination folder
	 * @param zipPath
	 *            zip file
	 * @return always true
	 * @throws FileNotFoundException
	 *             if the zip file isn't found
	 * @throws IOException
	 */
	public static boolean unzip(String zipPath, String destPath, String[] filesToUnzip) throws FileNotFoundException, IOException
	{
		// Passing the array length as the limit means every named entry found is extracted; a null
		// array throws here before the null check in the overload.
		return unzip(zipPath, destPath, filesToUnzip, filesToUnzip.length);
	}

	/**
	 * Allow to extract only specified files. Will stop at files amount limit.
	 * 
	 * @param filesToUnzip
	 *            files to extract
	 * @param destPath
	 *            destination folder
	 * @param zipPath
	 *            zip file
	 * @param filesCountLimit
	 *            max amount of file to be extracted
	 * @return always true
	 * @throws FileNotFoundException
	 *             if the zip file isn't found
	 * @throws IOException
	 */
	@SuppressFBWarnings("REC_CATCH_EXCEPTION")
	public static boolean unzip(String zipPath, String destPath, String[] filesToUnzip, int filesCountLimit) throws FileNotFoundException, IOException
	{
		// The zip is opened before the destination is checked, so a missing zip throws even when
		// nothing would be extracted.
		ZipFile zipfile = new ZipFile(zipPath);
		File parentDir = new File(destPath);
		// A destination folder that does not exist makes the call extract nothing and still return
		// true.
		if (parentDir.exists() && filesToUnzip != null)
		{
			int fileUnzip = 0;
			// Names with no matching entry do not count toward the limit, so up to filesCountLimit
			// entries that exist are extracted; a limit of 0 or below never equals the count once
			// it grows, so it does not stop the loop early.
			for (int i = 0; fileUnzip != filesCountLimit && i < filesToUnzip.length; i++)
			{
				ZipEntry ze = zipfile.getEntry(filesToUnzip[i]);
				if (ze != null)
				{
					fileUnzip++;
					BufferedInputStream compressedZip = null;
					BufferedOutputStream decompressedFile = null;
					File decompressedFileOut = getEntryFile(parentDir, ze);
					// verify if parent directory exists, create if not
					if (!decompressedFileOut.getParentFile().exists())
					{
						if (!decompressedFileOut.getParentFile().mkdirs())
						{
							throw new RuntimeException("Can't create directory: " + decompressedFileOut);
						}
					}
					// delete file if exists
					if (decompressedFileOut.exists())
					{
						// Any existing file is removed first so createNewFile below can succeed;
						// if this delete fails, createNewFile returns false and the entry is
						// skipped without an error.
						decompressedFileOut.delete();
					}
					if (ze.isDirectory())
					{
						if (!decompressedFileOut.mkdir())
						{
							throw new RuntimeException("Can't create directory: " + decompressedFileOut);
						}
					}
					else
					{
						// Entries of size 0 or unknown size (-1) are skipped and no file is
						// created for them.
						if (ze.getSize() > 0 && decompressedFileOut.createNewFile())
						{
							try
							{
								decompressedFile = new BufferedOutputStream(new FileOutputStream(decompressedFileOut));
								compressedZip = new BufferedInputStream(zipfile.getInputStream(ze));
								IOUtils.copy(compressedZip, decompressedFile);
								decompressedFile.flush();
							}
							catch (Exception e)
							{
								Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
							}
							finally
							{

								try
								{
									if (decompressedFile != null)
									{
										decompressedFile.close();
									}
								}
								catch (Exception e)
								{
									Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
								}

								try
								{
									if (compressedZip != null)
									{
										compressedZip.close();
									}
								}
								catch (Exception e)
								{
									Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
								}
							}
						}
					}
				}
			}
		}

		try
		{
			zipfile.close();
		}
		catch (Exception e)
		{
			Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
		}

		return true;
	}

	@Override
	protected String process(String[] params) throws Exception
	{
		if (_zipPath != null && _targetPath != null)
		{
			// The check uses the compressed size, so it is a lower bound; the extracted data can
			// need much more space.
			long zipSize = (new File(_zipPath)).length();

			if (!isSpaceSdCardAvailable(zipSize))
			{
				throw new NoSpaceAvailableException(_context);
			}

			boolean unzipSucced = false;
			try
			{
				// IOExceptions are logged and rethrown, while a false result is turned into one of
				// two exceptions below.
				unzipSucced = unzip(_zipPath, _targetPath, _deleteZipIfSuccess, _keepTarget);
			}
			catch (IOException e)
			{
				Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
				throw e;
			}

			if (!unzipSucced)
			{
				// less than 50 MB left: report the failure as a lack of space
				if (!isSpaceSdCardAvailable(52428800L))
				{
					throw new NoSpaceAvailableException(_context);
				}

				throw new UnzipIOException(_context);
			}
		}

		return null;

	}

	private boolean isSpaceSdCardAvailable(long sizeToCheck)
	{
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both values are widened to long before multiplying, so large volumes do not overflow
		// int. Space is measured on external storage, whatever volume the target is on.
		long sdAvailable = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
		// Strictly greater: exactly sizeToCheck bytes free counts as not enough.
		if (sdAvailable > sizeToCheck)
		{
			return true;
		}

		return false;
	}

	/**
	 * Similar to {@link UnzipTask#unzip(String, String, boolean, boolean)} with destination folder defined at zipPath. Destination folder will be
	 * zipPathWithoutExtension (or zipPath_extr if zipPath has no extension).
	 * 
	 * @param zipPath
	 * @param deleteZipIfSuccess
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void unzip(String zipPath, boolean deleteZipIfSuccess) throws FileNotFoundException, IOException
	{
		// A null target makes the four-argument unzip derive the folder from zipPath.
		unzip(zipPath, null, deleteZipIfSuccess, false);
	}

	/**
	 * Unzip
	 * 
	 * @param zipPath
	 *            absolute path to zip file to be unziped. Ex: /mndroid/sdcard/archive.zip
	 * @param targetPath
	 *            absolute path to destination folder. If null, will take zip path without extension. Ex: /mndroid/sdcard/extracted_archive/
	 * @param deleteZipIfSuccess
	 *            whether to delete archive if all succed
	 * @param keepTarget
	 *            whether to keep target folder at end (if not set, target is first unziped in a temp folder then moved to actual target). Safer but consume NBR_FILE * 2 in inodes.
	 * @return true if unzip succeeded, false otherwise
	 * @throws FileNotFoundException
	 *             if zip is not found
	 * @throws IOException
	 */
	public boolean unzip(String zipPath, String targetPath, boolean deleteZipIfSuccess, boolean keepTarget) throws FileNotFoundException, IOException
	{
		long time = SystemClock.uptimeMillis();
		boolean needToStop = false;
		try
		{
			ZipFile zipfile = new ZipFile(zipPath);
			// The total byte count is summed over all entries first so progress can be a
			// percentage; entries of unknown size add -1 each.
			_nbrTotalFilesFromZip = zipfile.size();
			_totalByteFromZip = 0;
			Enumeration<? extends ZipEntry> zipFileEnum = zipfile.entries();
			while (zipFileEnum.hasMoreElements())
			{
				ZipEntry ze = zipFileEnum.nextElement();
				_totalByteFromZip += ze.getSize();
			}

			String parentFolderPath;
			if (targetPath == null)
			{
				if (zipPath.lastIndexOf('.') != -1)
				{
					// Strips from the last dot in the whole path, so a dot in a folder name with
					// none in the file name cuts the path inside that folder.
					parentFolderPath = zipPath.substring(0, zipPath.lastIndexOf('.'));
				}
				else
				{
					parentFolderPath = zipPath + "_extr";
				}
			}
			else
			{
				parentFolderPath = targetPath;
			}
			File finalParentFolder = new File(parentFolderPath);
			String parentFolderPathTemp = parentFolderPath + "_tmp";
			File parentFolderTemp = new File(parentFolderPathTemp);

			File parentDir;
			if (keepTarget)
			{
				parentDir = finalParentFolder;
			}
			else
			{
				parentDir = parentFolderTemp;
			}

			// Without keepTarget, entries go to <target>_tmp and are renamed onto the target at
			// the end; the old target is deleted before extraction starts, so it is gone even if
			// this run fails.
			if (!keepTarget)
			{

				if (parentFolderTemp.exists())
				{
					publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0));
					FileUtils.deleteDirectory(parentFolderPathTemp);
				}
				// mkdir creates only the last level, so the parent of the target must already
				// exist.
				if (!parentFolderTemp.mkdir())
				{
					throw new RuntimeException("Can't create directory: " + parentFolderTemp);
				}

				if (finalParentFolder.exists())
				{
					publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0));
					FileUtils.deleteDirectory(parentFolderPath);
				}
			}

			// Create .nomedia
			File noMedia = new File(parentDir.getAbsolutePath(), ".nomedia");
			try
			{
				// The .nomedia file is best effort: failure is only logged.
				noMedia.createNewFile();
			}
			catch (IOException e)
			{
				Logger.getInstance().log(Priority.WARN, LOG_TAG, "Failed creating .nomedia file", e);
			}

			publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_unziping), "", 0));

			Enumeration<? extends ZipEntry> zipFile = zipfile.entries();
			int readed = 0;
			float perDelta = 0;
			// Stops at the first entry after a cancel or a failed copy; the entries already
			// written stay until the cleanup below.
			while (zipFile.hasMoreElements() && !isCancelled() && !needToStop)
			{
				BufferedInputStream compressedZip = null;
				BufferedOutputStream decompressedFile = null;
				ZipEntry ze = zipFile.nextElement();
				// Throws a ZipException for entries resolving outside parentDir, which the catch
				// at the end turns into a false result.
				File decompressedFileOut = getEntryFile(parentDir, ze);
				if (ze.isDirectory())
				{
					// delete everything under
					if (decompressedFileOut.exists())
					{
						// A directory entry wipes whatever earlier entries placed under that path,
						// so entry order in the archive matters.
						org.apache.commons.io.FileUtils.deleteDirectory(decompressedFileOut);
					}
					if (!decompressedFileOut.mkdirs())
					{
						throw new RuntimeException("Can't create directory: " + decompressedFileOut);
					}
				}
				else
				{
					if (ze.getSize() > 0)
					{
						// verify if parent directory exists, create if not
						if (!decompressedFileOut.getParentFile().exists())
						{
							if (!decompressedFileOut.getParentFile().mkdirs())
							{
								throw new RuntimeException("Can't create directories: " + decompressedFileOut);
							}
						}
						// Buffer sizing: 8192 by default, 16384 above 524288 bytes (512 KiB), 4096
						// below 4096 bytes; the read chunk stays 4096.
						int mBufferSize = DEFAULT_BUFFER_SIZE * 2;

						long size = ze.getSize();
						if (size != -1)
						{
							if (size > 524288)
							{
								mBufferSize = DEFAULT_BUFFER_SIZE * 4;
							}
							else if (size < DEFAULT_BUFFER_SIZE)
							{
								mBufferSize = DEFAULT_BUFFER_SIZE * 1;
							}
						}

						compressedZip = new BufferedInputStream(zipfile.getInputStream(ze), mBufferSize);
						decompressedFile = new BufferedOutputStream(new FileOutputStream(decompressedFileOut), mBufferSize);

						try
						{
							byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
							int len;
							while (!isCancelled() && (-1 != (len = compressedZip.read(buf))))
							{
								decompressedFile.write(buf, 0, len);

								readed = readed + len;
								// Example: 1,000,000 total bytes with 30,000 read gives 3.0%.
								// Progress is published only every 2 points or more.
								float perFloat = (100 * ((float) readed / (float) _totalByteFromZip));

								if (perFloat >= perDelta + 2)
								{
									publishProgress(new SimpleProgress(null, "", (int) perFloat));
									perDelta = perFloat;
								}
							}
						}
						catch (Exception e)
						{
							Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
							needToStop = true;
						}
						finally
						{
							// Runs even after a copy error, and an exception here escapes past the
							// failure handling.
							decompressedFile.flush();
							decompressedFile.close();

							compressedZip.close();
						}
					}
				}
			}
			if (!keepTarget)
			{
				// The rename fails if the target was recreated meanwhile or sits on another
				// volume; that counts as failure.
				if (!parentFolderTemp.renameTo(finalParentFolder))
				{
					needToStop = true;
				}
			}

			publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_done), _nbrTotalFilesFromZip + " / " + _nbrTotalFilesFromZip, 100));

			zipfile.close();

			// On failure both the temp folder and the target are deleted; with keepTarget the
			// partial output stays.
			if (isCancelled() || needToStop)
			{
				if (Debug.LOGENABLED)
				{
					Log.e(LOG_TAG, "Error Occured while unzipping : " + zipPath);
				}
				_nbrTotalFilesFromZip = 0;
				if (!keepTarget)
				{
					FileUtils.deleteDirectory(parentFolderPathTemp);
					FileUtils.deleteDirectory(parentFolderPath);
				}
			}

			// The zip is deleted only after a full success, never after cancel or error.
			if (deleteZipIfSuccess && !isCancelled() && !needToStop)
			{
				(new File(zipPath)).delete();
			}

			time = (SystemClock.uptimeMillis() - time);

			if (Debug.LOGENABLED)
			{
				Log.e(LOG_TAG, "Time : " + ((float) time / 1000));
			}
		}
		catch (ZipException ze)
		{
			Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", ze);
			needToStop = true;
		}

		return !needToStop;
	}

	/**
	 * Resolves the file of a zip entry inside the given folder.
	 * 
	 * @param parentDir
	 *            destination folder
	 * @param ze
	 *            zip entry
	 * @return the file the entry is extracted to
	 * @throws IOException
	 *             if the entry resolves outside of the destination folder
	 */
	private static File getEntryFile(File parentDir, ZipEntry ze) throws IOException
	{
		// Entry names such as "../x" are resolved to canonical paths and rejected when they leave
		// parentDir.
		File file = new File(parentDir.getAbsolutePath(), ze.getName());
		String canonicalDir = parentDir.getCanonicalPath();
		String canonicalFile = file.getCanonicalPath();
		// The separator is appended so a sibling like "/a/bc" does not match a prefix of "/a/b".
		String prefix = canonicalDir.endsWith(File.separator) ? canonicalDir : canonicalDir + File.separator;
		if (!canonicalFile.equals(canonicalDir) && !canonicalFile.startsWith(prefix))
		{
			throw new ZipException("Entry is outside of the target dir: " + ze.getName());
		}
		return file;
	}

	/**
	 * @return the destination folder path given at construction
	 */
	public String getTargetPath()
	{
		return _targetPath;
	}

}
