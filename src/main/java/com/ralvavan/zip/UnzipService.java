package com.ralvavan.zip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Using a {@link Service}, this class is used to extract .zip archive, in few words it's a background thread.
 * 
 */
@SuppressFBWarnings(value = { "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD" })
public class UnzipService extends Service {

	/**
	 * used to specify unzip path in a {@link Bundle}
	 */
	public final static String EXTRA_TARGET_PATH = "targetPath";

	/**
	 * used to specify file path will be unzip in a {@link Bundle}
	 */
	public final static String EXTRA_TO_UNZIP_FILE_PATH = "toUnzipPath";
	// ---

	private final static String EXTRA_SERVICE_START_ID = "startID";//

	// Debug logging is always on because nothing ever clears this flag.
	private static boolean DEBUG = true;
	// ---

	private static final String LOG_TAG = "UnzipService";//
	public final static String ERROR_MSG_FILE_NOT_FOUND = "File Not Found Error.";
	public final static String ERROR_MSG_NO_SPACE_LEFT = "Not enough space on device.";
	public final static String ERROR_MSG_IO_ERROR = "I/O Error.";
	// The ZIP_ERROR message is only produced when closing the zip stream fails, despite the
	// constant's name.
	public final static String ERROR_MSG_ZIP_ERROR = "Close Stream Error.";
	public final static String ERROR_MSG_CANCELLED = "CANCELLED";
	// ---
	/**
	 * Listener prototype to interact with the {@link UnzipService}
	 * 
	 */
	public interface UnzipListener {
		/**
		 * triggered while preparing an extraction
		 * 
		 * @param zipFilePath
		 *            {@link String} path of the archive to extract
		 */
		public void onExtractionStartPrepare(String zipFilePath);

		/**
		 * triggered on {@link UnzipService#unzip(String, String, boolean)} start
		 * 
		 * @param zipPath
		 *            {@link String} from which the extraction is started
		 * @param nOfFiles
		 *            {@link int} number of file to extract
		 */
		public void onExtractionStart(String zipPath, int nOfFiles);

		/**
		 * triggered on {@link UnzipService#unzip(String, String, boolean)} progress
		 * 
		 * @param zipPath
		 *            {@link String} from which the extraction is running
		 * @param cProgress
		 *            {@link int} number of entries handled so far
		 * @param nOfFiles
		 *            {@link int} number of file to extract
		 */
		public void onExtractionProgress(String zipPath, int cProgress, int nOfFiles);

		/**
		 * triggered on {@link UnzipService#unzip(String, String, boolean)} cancel
		 * 
		 * @param zipPath
		 *            {@link String} from which the extraction is cancelled
		 * @param message
		 *            {@link String} cancellation message
		 */
		public void onExtractionCancelled(String zipPath, String message);

		/**
		 * triggered on {@link UnzipService#unzip(String, String, boolean)} end
		 * 
		 * @param targetPath
		 *            {@link String} where the .zip has been extracted
		 * @param message
		 *            an error message returned by {@link UnzipService#unzip(String, String, boolean)}
		 */
		public void onExtractionEnd(String targetPath, String message);
	}

	// ---
	private static UnzipService _instance;
	// ---

	/**
	 * 
	 * @return return the current instance of {@link UnzipService}, which is actually work on .zip extraction
	 */
	public static UnzipService getInstance() {
		return _instance;
	}

	// ---

	/**
	 * send this to stop whatever is going on the UnzipService
	 */
	public static void cancel() {
		// This is a static flag and it is never reset until onCreate runs again, so after a cancel
		// the pool thread in this instance processes nothing more.
		cancelled = true;
	}

	// ---

	/**
	 * 
	 * @param l
	 *            add a listener to the service
	 */
	public static void addListener(UnzipListener l) {
		// _listeners is initialised at declaration, so this null check is only a guard; duplicates
		// are ignored.
		if (_listeners == null)
			_listeners = new CopyOnWriteArrayList<UnzipService.UnzipListener>();
		if (!_listeners.contains(l))
			_listeners.add(l);
	}

	// ---

	private static List<UnzipListener> _listeners = new CopyOnWriteArrayList<UnzipService.UnzipListener>();
	private static boolean cancelled = false;//
	private float _lastPercent = -1;//
	private int _nOfFileToExtract = 0;//

	// ---

	/**
	 * 
	 * @return if the service is running
	 */
	public static boolean isRunning() {
		// A cancelled service reports not running even before its thread ends.
		return isRunning && !cancelled;
	}

	// ---

	private static boolean isRunning = false;
	// ---

	/**
	 * {@link UnzipServiceBinder} extend binder to be able to retrieve and return the {@link UnzipService} instance
	 * 
	 */
	public class UnzipServiceBinder extends Binder {
		UnzipService getService() {
			return UnzipService.this;
		}
	}

	// ---

	private final IBinder _binder = new UnzipServiceBinder();// to bind to the service.
	private List<Bundle> _toRun;// the .zip to extract

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	@Override
	public void onCreate() {
		_toRun = Collections.synchronizedList(new ArrayList<Bundle>());
		_myPool = new UnzipPool();
		// Runs below the normal thread priority (5), so extraction yields to the UI.
		_myPool.setPriority(4);

		cancelled = false;

		_instance = this;

		if (DEBUG)
			Log.i(LOG_TAG, " service created");
	}

	@Override
	public void onDestroy() {
		_listeners.clear();
		super.onDestroy();
	}

	// ---

	private UnzipPool _myPool;// the main thread used by the service to extract .zip one by one
	private boolean _poolIdle = false;// guarded by _toRun; true once the pool thread has stopped taking work

	private boolean hasNextTask() {
		synchronized (_toRun) {
			_poolIdle = cancelled || _toRun.isEmpty();
			return !_poolIdle;
		}
	}

	/**
	 * Extracts the queued archives one after another.
	 */
	private class UnzipPool extends Thread {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			super.run();
			// Archives are taken from _toRun in first-in, first-out order.
			while (hasNextTask()) {

				Bundle cBundle = _toRun.remove(0);
				String zipPath = cBundle.getString(EXTRA_TO_UNZIP_FILE_PATH);
				String targetPath = cBundle.getString(EXTRA_TARGET_PATH);
				int id = cBundle.getInt(EXTRA_SERVICE_START_ID);
				// ---

				String[] result = new String[2];// [0] = error message, [1] = targetPath

				if (targetPath != null)
					result[1] = targetPath;

				// ---

				try {
					String unzipResult = unzip(zipPath, targetPath, false);
					// unzip returns either the output folder or one of these two messages; any
					// other string is treated as the path.
					if (!unzipResult.contentEquals(ERROR_MSG_CANCELLED) && !unzipResult.contentEquals(ERROR_MSG_ZIP_ERROR))
						result[1] = unzipResult;
					else
						result[0] = unzipResult;
				} catch (FileNotFoundException e) {
					Logger.getInstance().log(LoggerInterface.Priority.INFO, LOG_TAG, ERROR_MSG_FILE_NOT_FOUND, e);
					result[0] = ERROR_MSG_FILE_NOT_FOUND;
				} catch (IOException e) {
					Logger.getInstance().log(LoggerInterface.Priority.INFO, LOG_TAG, "Error : ", e);

					// The no-space condition is detected only from the exception text.
					if (e.toString().toLowerCase().contains("no space left on device")) {
						result[0] = ERROR_MSG_NO_SPACE_LEFT;
					} else {
						result[0] = ERROR_MSG_IO_ERROR;
					}
				}

				// ---
				if (cancelled) {
					result[0] = ERROR_MSG_CANCELLED;
					for (UnzipListener l : _listeners)
						l.onExtractionCancelled(zipPath, result[0]);
				} else {
					for (UnzipListener l : _listeners)
						l.onExtractionEnd(result[1], result[0]);
				}
				// ---

				if (stopSelfResult(id)) {
					_listeners.clear();
					isRunning = false;
					_instance = null;
					if (DEBUG)
						Log.i(LOG_TAG, " service STOP");
				} else {
					_lastPercent = -1;
					if (DEBUG)
						Log.i(LOG_TAG, " service task done, " + _toRun.size() + " left.");
				}
			}
			if (cancelled) {
				// Queued archives that were never started are still reported to listeners as
				// cancelled.
				if (!_toRun.isEmpty()) {
					for (Bundle cBundle : new ArrayList<Bundle>(_toRun)) {
						String zipPath = cBundle.getString(EXTRA_TO_UNZIP_FILE_PATH);

						if (DEBUG)
							Log.i(LOG_TAG, " service task cancelled.");

						for (UnzipListener l : _listeners)
							l.onExtractionCancelled(zipPath, ERROR_MSG_CANCELLED);
					}

					_toRun.clear();
					// Pending requests are dropped and the service stops; listeners are not
					// cleared on this path.
					stopSelf();
					if (DEBUG)
						Log.i(LOG_TAG, " service CANCELLED => STOP");
				}
			}
		}
	}

	// ---

	/**
	 * Only relevant method : action will be asynchronous and listener call will be used to interact
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isRunning = true;
		// A null intent (sticky restart) or an intent without a zip path is ignored, but the
		// service stays sticky.
		Bundle extra = intent != null && intent.getExtras() != null ? intent.getExtras() : null;
		String zipPath = extra != null ? intent.getExtras().getString(EXTRA_TO_UNZIP_FILE_PATH) : null;
		if (zipPath == null) {
			return START_STICKY;
		} else {
			// The start id travels with the queued extras so the pool can call stopSelfResult(id)
			// for it.
			intent.putExtra(EXTRA_SERVICE_START_ID, startId);
			synchronized (_toRun) {
			_toRun.add(intent.getExtras());
			// A finished thread cannot restart, so a new one is created for later requests.
			if (_poolIdle) {
				_poolIdle = false;
				_myPool = new UnzipPool();
				_myPool.setPriority(4);
			}
			if (_myPool.getState() == Thread.State.NEW) {
				if (DEBUG)
					Log.i(LOG_TAG, " service stating new Thread");
				_myPool.start();
			}
			}
		}
		return START_STICKY;
	}

	// ---
	/**
	 * to visualize the progress of the update
	 * 
	 * @param progress
	 *            : {@link Integer} current progress
	 * @param zipPath
	 *            : {@link String} archive being extracted
	 */
	protected void onProgressUpdate(int progress, String zipPath) {

		if (DEBUG)
			Log.i(LOG_TAG, " progress : " + progress);

		if (_listeners.isEmpty())// nobody cares for this update.
			return;

		// Progress 0 is the start signal; later calls are throttled.
		if (progress == 0) {
			for (UnzipListener listener : _listeners)
				listener.onExtractionStart(zipPath, _nOfFileToExtract);
		} else
			// useless if it's not a real change
			if (!(_lastPercent > 0) || _lastPercent + 0.05d < progress * 1f / _nOfFileToExtract) {
				for (UnzipListener listener : _listeners)
					listener.onExtractionProgress(zipPath, progress, _nOfFileToExtract);
				// With no entries, _nOfFileToExtract is 0 and this fraction is Infinity or NaN.
				_lastPercent = progress * 1f / _nOfFileToExtract;
			}
	}

	// ---

	/**
	 * 
	 * @param result
	 *            [0] = message, [1] = path passed to the listeners
	 */
	protected void onCancelled(String[] result) {
		for (UnzipListener l : _listeners)
			l.onExtractionCancelled(result[1], result[0]);
	}

	// ---

	/**
	 * 
	 * @param zipPath
	 *            path from which you want to unzip your file
	 * @param targetPath
	 *            path where you want to extract the zip file
	 * @param deleteZip
	 *            (optional) delete the zip file once extracted.
	 * @return {@link String} where the files are extracted.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public String unzip(String zipPath, String targetPath, boolean deleteZip) throws FileNotFoundException, IOException {

		_nOfFileToExtract = 0;

		// Unzipped File folder
		String baseFolderPath;
		// ---
		ZipFile zipFile = new ZipFile(zipPath);
		// The archive is opened once just to count entries, so progress can be expressed as a
		// fraction of the total.
		_nOfFileToExtract = zipFile.size();
		zipFile.close();
		// ---
		ZipInputStream zin;

		zin = new ZipInputStream(new FileInputStream(zipPath));
		// ---

		if (targetPath == null) {
			// Without a target, "a/b.zip" extracts to "a/b", and "a/b" extracts to "a/b_extr".
			if (zipPath.lastIndexOf('.') != -1) {
				baseFolderPath = zipPath.substring(0, zipPath.lastIndexOf('.'));
			} else {
				baseFolderPath = zipPath + "_extr";
			}
		} else {
			baseFolderPath = targetPath;
		}

		File targetFolder = new File(baseFolderPath);
		boolean createdTarget = !targetFolder.exists();
		if (createdTarget) {
			// Only one level is created; if the parent is missing, the entries' mkdirs below
			// create it.
			targetFolder.mkdir();
		}

		// We want the targetFolder to be excluded from gallery browsing
		File nomediaFile = new File(targetFolder.getAbsolutePath(), ".nomedia");
		try {
			nomediaFile.createNewFile();
		} catch (IOException e) {
			Log.w("UnzipActivity", "Failed creating .nomedia file");
		}

		onProgressUpdate(0, zipPath);

		// The trailing separator stops "/x/out" from matching a sibling folder such as "/x/outer".
		String targetRoot = targetFolder.getCanonicalPath() + File.separator;
		ZipEntry ze;
		int count = 0;
		while (!cancelled && (ze = zin.getNextEntry()) != null) {
			File subFileTarget = new File(targetFolder.getAbsolutePath(), ze.getName());
			// skip entries that would be written outside the target folder
			if (!subFileTarget.getCanonicalPath().startsWith(targetRoot)) {
				onProgressUpdate(count, zipPath);
				// Skipped entries still count toward progress, so the total can reach
				// _nOfFileToExtract.
				count++;
				continue;
			}
			subFileTarget.getParentFile().mkdirs();
			if (ze.isDirectory()) {
				subFileTarget.mkdirs();
			} else {
				// Entries with zero size, and files that already exist, are not
				// written; only their progress counts.
				if (ze.getSize() != 0 && subFileTarget.createNewFile()) {
					FileOutputStream fout = new FileOutputStream(subFileTarget, true); // true : append mode
					byte[] buffer = new byte[1024 * 16];
					BufferedOutputStream bufferout = new BufferedOutputStream(fout, buffer.length);
					int size;
					while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
						bufferout.write(buffer, 0, size);
					}
					bufferout.flush();
					bufferout.close();
				}
			}
			onProgressUpdate(count, zipPath);
			count++;
		}
		try {
			zin.close();
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.INFO, LOG_TAG, ERROR_MSG_ZIP_ERROR, e);
			return ERROR_MSG_ZIP_ERROR;
		}

		// Clean if cancelled
		if (cancelled) {
			_nOfFileToExtract = 0;

			if (DEBUG)
				Log.v(LOG_TAG, " cancelled");
			// On cancel, the target folder is deleted only if this extraction created it.
			if (createdTarget)
				FileUtils.deleteDirectory(baseFolderPath);
			baseFolderPath = ERROR_MSG_CANCELLED;
		} else if (deleteZip) {
			new File(zipPath).delete();
		}

		// The final update sends the full count, or 0 after a cancel, which becomes a start event.
		onProgressUpdate(_nOfFileToExtract, zipPath);
		return baseFolderPath;
	}
}
