package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController.OnDeletedListener;
import com.ralvavan.dp.kioskwidgets.kiosk.ComplexReaderActionListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.kiosk.ReaderActionListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager.RestoreListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.tasks.TasksManagerProxy.SearchTaskRequestListener;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DialogUtils.SimpleQuestionListener;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.utils.zave.DownloadRequest.Builder;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class can be used for KioskController management, like adding/removing listeners, start reader, download issues...
 *
 */
@Deprecated
public abstract class IssuesController extends KioskController implements KioskKitControllerListener, IssuesActionListener, ZaveDownloadManagerListener, MemoryUpdateListener {

	/**
	 * Log tag for the receiver registration errors below.
	 */
	private static final String TAG = "IssuesController";
	/**
	 * Keys of the tag map attached to each download request in performDownload; every download
	 * callback reads them back to find the issue and source it concerns.
	 */
	protected static final String METADATAS_KEY_ISSUE_ID = "IssueId";
	protected static final String METADATAS_KEY_SOURCE_ID = "SourceId";
	/**
	 * Appended to the issue id to form the download id of a PREVIEW source, so issue "A12"
	 * downloads as "A12-preview"; resetDownload(String) splits on it to recover the issue id.
	 */
	protected static final String SUFFIX_PREVIEW_ID = "-preview";

	/**
	 * Static, so one handler is shared by all controllers; deleteOldData posts its database save
	 * through it instead of saving on its worker thread.
	 */
	protected static final Handler sHandler = SafeHandler.getInstance().createHandler();

	/**
	 * Static and shared by all instances: set by onLoginFailed on a no-connection error and
	 * cleared by the connectivity receiver when a broadcast reports a connection.
	 */
	protected static boolean IKNOW_IM_OFFLINE = false;
	/**
	 * Minimum gap in milliseconds (2000) between two progress notifications sent by
	 * onProgressChanged; progress values are still stored on every callback.
	 */
	private static long REFRESH_MIN_DELAY = 2 * 1000;
	/**
	 * Wall-clock time of the last progress notification; starting at zero means the first progress
	 * event always passes the throttle.
	 */
	private long refreshFrequenceTimer = 0;

	protected boolean _isInitialized = false;
	/**
	 * Set by initialize so the first onResume after it skips a second load and rebind; onResume
	 * clears it, so every later resume does the full refresh.
	 */
	protected boolean _isIssuesUpdated = false;

	/**
	 * The issues every callback works on, searched by getIssueForID; its content is replaced only
	 * in the onPostExecute step of updateIssuesKioskFromDB.
	 */
	protected List<IssueKiosk> _issuesList = new ArrayList<IssueKiosk>();

	/**
	 * Copy-on-write so listeners can be added or removed while performIssuesUpdated or
	 * performIssuesErrorOccurred are iterating over them.
	 */
	protected CopyOnWriteArrayList<IssuesControllerListener> _issuesLayoutlistener = new CopyOnWriteArrayList<IssuesControllerListener>();
	protected BroadcastReceiver _connectivityReceiver;
	protected BroadcastReceiver _sdCardReceiver;
	/**
	 * These two flags record whether each receiver is registered, so a resume does not register
	 * twice and a pause only tries to unregister a registered receiver.
	 */
	protected boolean _registerSDCard;
	protected boolean _registerConnectivity;

	/**
	 * Id of the issue whose purchase is in progress; set by onBuyActionHappened, cleared on
	 * purchase success and by onError, which also resets that issue's buying flag.
	 */
	protected String _currentIssue;

	protected ReaderActionListener _readerActionListener = null;

	/**
	 * Field initializers run after super(context), so this reads _context as the superclass
	 * constructor left it.
	 */
	protected SettingsManager _settings = SettingsManager.getInstance(_context);

	public IssuesController(Context context) {
		super(context);
	}

	/**
	 * Completion callback of updateIssuesKioskFromDB, given the freshly loaded list after it has
	 * been copied into _issuesList.
	 */
	public interface OnIssuesUpdated {
		public void onIssuesUpdated(List<IssueKiosk> issues);
	}

	/**
	 * Checks whether the issues folder of this issue exists on the device.
	 *
	 * @param issue
	 * @return true if the issue is downloaded
	 */
	public static boolean isIssueDownloaded(Context context, Issue issue) {
		// Only the folder's existence is checked, not its contents.
		File folder = new File(KioskConstants.getIssuesFolderPath(context, issue.getId()));
		return folder.exists();
	}

	/**
	 * Returns the zave id associated to the issue
	 *
	 * @param issue
	 * @return The zave id associated to the issue
	 */
	public static String getZaveId(IssueKiosk issue, String idSource) {
		// A null type makes the three-argument version look the type up among the issue's own
		// sources.
		return getZaveId(issue, idSource, null);
	}

	/**
	 * Returns the zave id associated to the issue
	 * <ul>
	 * <li>{@link #getZaveId(IssueKiosk, Source)} with a {@link Source} of type {@link SourceType#CONTENT} or null if not found returns :
	 * <br/>
	 * The issue id </li>
	 * </li>
	 * <li>{@link #getZaveId(IssueKiosk, Source)} with a {@link Source} of type {@link SourceType#PREVIEW} returns :
	 * <br/>
	 * The issue id + "-preview" </li>
	 * </li>
	 *
	 * @param issue
	 * @return The zave id associated to the issue
	 */
	public static String getZaveId(IssueKiosk issue, Source source) {
		// A null source leaves both values null, so the result is the plain issue id.
		String idSource = null;
		SourceType sourceType = null;
		if (source != null) {
			idSource = source.getId();
			sourceType = source.getType();
		}
		return getZaveId(issue, idSource, sourceType);
	}

	/**
	 * Returns the zave id associated to the issue
	 * <ul>
	 * <li>{@link #getZaveId(IssueKiosk, String, SourceType)} with a {@link SourceType#CONTENT} or null if not found returns :
	 * <br/>
	 * The issue id </li>
	 * </li>
	 * <li>{@link #getZaveId(IssueKiosk, String, SourceType)} with a {@link SourceType#PREVIEW} returns :
	 * <br/>
	 * The issue id + "-preview" </li>
	 * </li>
	 *
	 * @param issue
	 * @return The zave id associated to the issue
	 */
	public static String getZaveId(IssueKiosk issue, String idSource, SourceType sourceType) {
		if (issue == null) {
			return null;
		}
		String issueId = issue.getId();
		// Worked cases: issue "A12" with an empty source id gives "A12"; with a PREVIEW source
		// gives "A12-preview"; with a CONTENT source, or a source id the issue does not know,
		// gives "A12".
		if (TextUtils.isEmpty(issueId) || TextUtils.isEmpty(idSource)) {
			return issueId;
		}
		// With no type given, the source is looked up by id in the issue; an unknown id leaves the
		// type null and yields the plain issue id.
		if (sourceType == null) {
			Source source = issue.getSourceKiosk(idSource);
			if (source != null) {
				sourceType = source.getType();
			}
		}
		return (sourceType == SourceType.PREVIEW ? issueId + SUFFIX_PREVIEW_ID : issueId);
	}

	/**
	 * Initialize the controller with the IssueControllerListener
	 *
	 * @param issueControllerListener set the listener into the controller to be able to send the result of the download Manager into the layout
	 */
	public void initialize(IssuesControllerListener issueControllerListener, ReaderActionListener readerActionListener, KioskDialogListener kioskDialogListener) {
		// Listeners are attached before the load starts so its asynchronous completion reaches
		// them. Setting _isIssuesUpdated afterwards stops the next onResume from loading again,
		// and the receiver fields are reset so onResume registers fresh receivers.
		_isInitialized = false;
		setIssuesControllerListener(issueControllerListener);
		setReaderActionListener(readerActionListener);
		setKioskDialogListener(kioskDialogListener);
		updateIssuesKioskFromDB();
		updateIssues();
		_isIssuesUpdated = true;
		_registerSDCard = false;
		_registerConnectivity = false;
		_connectivityReceiver = null;
		_sdCardReceiver = null;
	}

	/**
	 * Remove the listener of issueControllerListener
	 *
	 * @param issueControllerListener
	 */
	public void removeListeners(IssuesControllerListener issueControllerListener) {
		// Detaches the layout both ways and clears the reader listener, so reads started without
		// an explicit listener do nothing until one is set again.
		issueControllerListener.removeIssuesActionListener(this);
		if (_issuesLayoutlistener.contains(issueControllerListener)) {
			_issuesLayoutlistener.remove(issueControllerListener);
		}
		setReaderActionListener(null);
	}

	@Override
	public void onResume() {
		// Reattached on every resume because onPause detaches the kiosk kit, memory and download
		// listeners and unregisters the receivers.
		registerBroadcastReceivers();
		_kkController.addKioskKitControllerListener(this);
		MemoryController.getInstance(_context).addMemoryUpdateListener(this);
		// Skipped right after initialize, which already loaded; otherwise the current list is
		// rebound to the download manager's state, listeners are notified, and the subclass
		// refresh runs.
		if (!_isIssuesUpdated) {
			bindIssues(_issuesList);
			performIssuesUpdated();
			updateIssues();
		}
		_isIssuesUpdated = false;
		// Clears every buying flag stored in the database, so no issue is still shown as being
		// bought after a resume.
		resetBuyingStates();
		// Registers as download listener again, since removeListeners in onPause took it off.
		bindResources();
	}

	@Override
	public void onPause() {
		// Layout listeners stay registered across a pause; only the kiosk kit, memory and download
		// callbacks stop.
		removeListeners();
		_settings.save(_context);
		unregisterBroadcastReceivers();
	}

	/**
	 * Set the Issue Controller listener into the issues list in order to have the onClick listeners
	 *
	 * @param issuesControllerListener
	 */
	public void setIssuesControllerListener(IssuesControllerListener issuesControllerListener) {
		// The notify list avoids duplicates, but addIssuesActionListener is called every time, so
		// repeated calls rely on the listener to ignore duplicates.
		issuesControllerListener.addIssuesActionListener(this);
		if (!_issuesLayoutlistener.contains(issuesControllerListener)) {
			_issuesLayoutlistener.add(issuesControllerListener);
		}
	}

	/**
	 * Set the ReaderActionListener into the controller
	 *
	 * @param readerActionListener
	 */
	public void setReaderActionListener(ReaderActionListener readerActionListener) {
		_readerActionListener = readerActionListener;
	}

	/**
	 * Counterpart of the registrations made in onResume and bindResources.
	 */
	public void removeListeners() {
		ZaveDownloadManager.getInstance(_context).removeListener(this);
		_kkController.removeKioskKitControllerListener(this);
		MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
	}

	public void unbindResources() {
		// Any later call that uses _context cannot work, so call this only once the controller is
		// no longer used.
		_context = null;
	}

	// DPKioskKitControllerListener

	@Override
	public void onLoginFailed(KioskKitController kioskKitController, ConnectionError connectionError) {
		// Listeners are first given the current list, then the error; a no-connection error sets
		// the static offline flag if it is not already set.
		this.performIssuesUpdated();

		if (connectionError.getType() == ConnectionErrorType.NoConnectionError && !IKNOW_IM_OFFLINE) {
			IKNOW_IM_OFFLINE = true;
		} else if (IKNOW_IM_OFFLINE) {
			connectionError.getType();
		}
		performIssuesErrorOccurred(connectionError);
	}

	@Override
	public void onIssueListUpdated(KioskKitController kioskKitController) {
		// The kiosk kit database changed, so the in-memory list is reloaded asynchronously.
		updateIssuesKioskFromDB();
	}

	@Override
	public void onError(KioskKitController kioskKitController, ConnectionError connectionError) {
		// Unlocks touch because an error can end a purchase that locked it in onBuyActionHappened.
		// If a purchase was pending, that issue's buying flag is cleared and saved before
		// listeners hear about the error.
		TouchLocker.getInstance().unlock();
		if (_currentIssue != null) {
			IssueKiosk issueKiosk = getIssueForID(_currentIssue);
			// A current issue that is no longer in the list is skipped.
			if (issueKiosk != null) {
				issueKiosk.setBuying(false);
				_kkController.saveIssue(issueKiosk);
				performIssueUpdated(issueKiosk);
				performIssuesUpdated();
			}
		}

		if (connectionError != null) {
			performIssuesErrorOccurred(connectionError);
		}
		_currentIssue = null;
	}

	@Override
	public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {
	}

	/**
	 * Reload with the default completion step, which only notifies all layout listeners.
	 */
	protected void updateIssuesKioskFromDB() {
		updateIssuesKioskFromDB(new OnIssuesUpdated() {
			@Override
			public void onIssuesUpdated(List<IssueKiosk> issues) {
				performIssuesUpdated();
			}
		});
	}

	protected void updateIssuesKioskFromDB(final OnIssuesUpdated listener) {

		// The list is loaded and bound into a local list inside doInBackground, and copied into
		// _issuesList only in onPostExecute, so the shared list is not replaced while the load
		// runs.
		BaseAsyncTask<Void, Void, Boolean> task = new BaseAsyncTask<Void, Void, Boolean>() {
			List<IssueKiosk> issuesList = new ArrayList<IssueKiosk>();

			@Override
			protected Boolean doInBackground(Void... params) {
				long startMillis = SystemClock.uptimeMillis();
				List<IssueKiosk> dbissuesKiosk = getIssuesKiosk();
				// An empty database result leaves the local list empty, which then clears
				// _issuesList.
				if (dbissuesKiosk.size() != 0) {
					issuesList.addAll(dbissuesKiosk);
				}
				long retrieveMillis = SystemClock.uptimeMillis();
				bindIssues(issuesList);
				long bindMillis = SystemClock.uptimeMillis();
				Log.e("KioskController", "updateIssues from DB : " + (bindMillis - startMillis) + "ms" + " - Binding values took " + (bindMillis - retrieveMillis) + "ms");
				// The Boolean result is always null and onPostExecute does not read it.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// Clear then addAll keeps the same list object, which performIssuesUpdated hands
				// out, so a listener holding the reference sees the new content.
				_issuesList.clear();
				_issuesList.addAll(issuesList);
				if(listener != null) {
					listener.onIssuesUpdated(issuesList);
				}
			}
		};
		task.submit();
	}

	@Override
	public void canRemoveDataForIssue(List<Issue> issuesList) {
		// Null entries are skipped; each issue is wrapped so the IssueKiosk overload can delete
		// the files of its foreign sources.
		for (Issue issue : issuesList) {
			if (issue != null) {
				removeDataForIssue(new IssueKiosk(issue));
			}
		}
	}

	/**
	 * Clears the read state and saves it, then deletes only the CONTENT source's files; an id not
	 * found in _issuesList does nothing.
	 */
	public void removeDataForIssue(String issueId) {
		IssueKiosk issue = getIssueForID(issueId);
		if (issue != null) {
			issue.setRead(false);
			issue.setReadDate(null);
			_kkController.saveIssue(issue, false);
			if (issue.getSourceKiosk(SourceType.CONTENT) != null) {
				removeDataForIssue(issue, issue.getSourceKiosk(SourceType.CONTENT).getId());
			}
		}
	}

	/**
	 * Delete the file on disk for this issue
	 *
	 * @param issue
	 */
	public void removeDataForIssue(IssueKiosk issue) {
		// Starts one asynchronous deletion per source returned by getForeignSources; an issue with
		// none is left untouched.
		for(Source source : issue.getForeignSources()) {
			removeDataForIssue(issue, source.getId());
		}
	}

	/**
	 * Delete the file on disk for this issue
	 *
	 * @param issue
	 */
	public void removeDataForIssue(IssueKiosk issue, String idSource) {
		removeDataForIssue(issue, idSource, null);
	}

	/**
	 * Delete the file on disk for this issue
	 *
	 * @param issue
	 */
	public void removeDataForIssue(final IssueKiosk issue, final String idSource, final OnDeletedListener deleteListener) {
		// Needs an issue that holds this source id; otherwise nothing happens and the listener is
		// never called. Touch stays locked and the source is flagged as deleting until the
		// background deletion finishes.
		if (issue != null && issue.getSourceKiosk(idSource) != null) {
			TouchLocker.getInstance().lock();
			issue.getSourceKiosk(idSource).setDeleting(true);
			performIssueUpdated(issue);
			performIssuesUpdated();
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The folder is the download manager's final path for the plain issue id,
					// whatever source id was passed.
					FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(issue.getId()));
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					TouchLocker.getInstance().unlock();
					// Back on the main thread the source is reset to not downloaded with zero
					// progress before the completion callback runs, so a download started from
					// that callback begins from a clean state.
					issue.getSourceKiosk(idSource).setDownloaded(false);
					issue.getSourceKiosk(idSource).setReadable(false);
					issue.getSourceKiosk(idSource).setGlobalDownloadProgress(0);
					issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(0);
					issue.getSourceKiosk(idSource).setDeleting(false);
					performIssueUpdated(issue);
					performIssuesUpdated();
					if (deleteListener != null) {
						deleteListener.onDeleted();
					}
				}
			};
			asyncTask.execute(null, null, null);
		}
	}

	/**
	 * Deletes the issue folder on a plain worker thread, then posts the database save through
	 * sHandler rather than saving on the worker.
	 */
	public void deleteOldData(Issue issue) {
		if (issue != null) {
			final Issue finalIssue = issue;
			Thread deleteThread = new Thread(new Runnable() {
				@Override
				public void run() {
					FileUtils.deleteDirectory(KioskConstants.getIssuesFolderPath(_context.getApplicationContext(), finalIssue.getId()));

					sHandler.post(new Runnable() {
						@Override
						public void run() {
							_kkController.saveIssue(finalIssue, false);
						}
					});
				}
			});
			// One step below normal priority, so the deletion competes less with the UI thread.
			deleteThread.setPriority(Thread.NORM_PRIORITY - 1);
			deleteThread.start();
		}
	}

	/**
	 * Get user issues
	 *
	 * @return the list of issues
	 */
	protected abstract List<Issue> getIssues();

	/**
	 * Get user issues converted in KioskIssue
	 *
	 * @return the list KioskIssue of the issues
	 */
	public List<IssueKiosk> getIssuesKiosk() {
		// An IllegalStateException from getIssues is printed and the list built so far, possibly
		// empty, is returned instead of failing the load.
		List<IssueKiosk> issuesToReturn = new ArrayList<IssueKiosk>();
		List<Issue> issues = null;
		try {
			issues = getIssues();
			for (Issue issue : issues) {
				issuesToReturn.add(new IssueKiosk(issue));
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return issuesToReturn;
	}

	/**
	 * Get one issue by its id Return null if there is no issue that match this id in the list.
	 *
	 * @param idIssue
	 * @return The issue
	 */
	public IssueKiosk getIssueForID(String idIssue) {
		// The loop does not stop at the first match, so if ids repeat, the last matching issue in
		// the list is returned.
		IssueKiosk idIssueToReturn = null;
		for (IssueKiosk issue : _issuesList) {
			if (issue.getId().contentEquals(idIssue)) {
				idIssueToReturn = issue;
			}
		}
		return idIssueToReturn;
	}

	/**
	 * Provide the informations if _issuesList is filled or not.
	 *
	 * @return true if it is filled with issues
	 */
	public boolean isIssuesRetrieved() {
		// Stays false until the first database load has completed and found issues.
		return _issuesList.size() != 0;

	}

	/**
	 * Returns <code>true</code> if the user is logged in an account.
	 *
	 * @return true if the user is logged in an account
	 */
	public boolean isLinked() {
		return _kkController.isLinked();
	}

	/**
	 * Get the list of all issues that have the buying flag on 'true' and reset it.
	 */
	public void resetBuyingStates() {
		// Asks the kiosk kit controller for issues matching this filter map, with -1 for both
		// numeric arguments, and saves them all back at once with the buying flag cleared.
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("buuyingState", true);

		List<Issue> allBuyingIssues = _kkController.getIssues(-1L, -1L, info);

		if (!allBuyingIssues.isEmpty()) {
			final List<Issue> resultToSave = new ArrayList<Issue>();

			for (Issue resultIssue : allBuyingIssues) {
				resultIssue.setBuying(false);
				resultToSave.add(resultIssue);
			}

			if (resultToSave.size() > 0) {
				_kkController.saveIssues(resultToSave);
			}
		}
	}

	/**
	 * Add the listener to the ZaveDownloadManager
	 */
	public void bindResources() {
		ZaveDownloadManager.getInstance(_context).addListener(this);
	}

	/**
	 * Binding values of the issue to be ready to have a good representation of the current state of the issue.
	 *
	 * @param issuesList
	 */
	public void bindIssues(List<IssueKiosk> issuesList) {
		// Each source is reset to a blank state, then rebuilt from the download manager in an
		// order that matters: a saved first part makes it readable, a full download sets both
		// progress values to 100, and a live task marks it downloading with the manager's
		// progress. Example: a multi-part source with its first part saved and a task at 40% ends
		// readable, downloading, with global progress 40.
		for (IssueKiosk issue : issuesList) {
			for (String idSource : issue.getSourcesKiosk().keySet()) {
				SourceKiosk sourceKiosk = issue.getSourceKiosk(idSource);

				// Resetting first means flags from an earlier bind cannot survive a task that has
				// since ended.
				sourceKiosk.setDownloadStarted(false);
				sourceKiosk.setDownloading(false);
				sourceKiosk.setDownloaded(false);
				sourceKiosk.setDownloadCancelling(false);
				sourceKiosk.setGlobalDownloadProgress(0);
				sourceKiosk.setFirstPartDownloadProgress(0);
				sourceKiosk.setReadable(false);

				// Sets the part downloaded
				boolean isPartDownloaded = ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(getZaveId(issue, idSource));
				if (isPartDownloaded) {
					issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(100);
					issue.getSourceKiosk(idSource).setReadable(isPartDownloaded);
				}

				// Sets the issue downloaded
				boolean isIssueDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(getZaveId(issue, idSource), sourceKiosk.getDRM());
				if (isIssueDownloaded) {
					issue.getSourceKiosk(idSource).setDownloaded(isIssueDownloaded);
					issue.getSourceKiosk(idSource).setReadable(isIssueDownloaded);
					issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(100);
					issue.getSourceKiosk(idSource).setGlobalDownloadProgress(100);
				}

				if (ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(getZaveId(issue, idSource)) != null) {
					issue.getSourceKiosk(idSource).setDownloadStarted(true);
					issue.getSourceKiosk(idSource).setDownloading(true);
					issue.getSourceKiosk(idSource).setDownloadCancelling(false);

					int globalProgress = ZaveDownloadManager.getInstance(_context).getGlobalProgress(getZaveId(issue, idSource));
					// A -1 from the manager is stored as 0, keeping progress non-negative.
					issue.getSourceKiosk(idSource).setGlobalDownloadProgress(globalProgress == -1 ? 0 : globalProgress);

					int firstPartProgress = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(getZaveId(issue, idSource));
					issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(firstPartProgress == -1 ? 0 : firstPartProgress);
				}


			}
		}
	}

	/**
	 * Starts the download if storage and connection are available; if isPreview is true it will download the preview part else it will download the content part
	 *
	 * @param issueKiosk
	 * @param isPreview
	 */
	private void onDownloadAction(IssueKiosk issueKiosk, boolean isPreview) {
		// Storage is checked before the network: without mounted external storage
		// onSDCardAvailable(false, true) is called and no download starts; with storage but no
		// network, onConnectivityAvailable(false, true) runs, which in this class shows a
		// no-connection dialog.
		boolean isConnected = Internet.checkInternetConnection(_context);
		boolean sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardMounted) {
			if (isConnected) {
				downloadShouldStart(issueKiosk, isPreview);
			} else {
				onConnectivityAvailable(isConnected, true);
			}
		} else {
			onSDCardAvailable(sdCardMounted, true);
		}
	}

	/**
	 * Verify if this issue is downloaded on the device
	 *
	 * @param issue
	 * @return if the issue is downloaded
	 */
	public boolean isIssueDownloaded(Issue issue) {
		return IssuesController.isIssueDownloaded(_context, issue);
	}

	/**
	 * Retrieves the source corresponding to the source type and starts its download, requesting the source first if it has no url
	 *
	 * @param issueKiosk
	 * @param isPreview
	 */
	protected void downloadShouldStart(final IssueKiosk issueKiosk, boolean isPreview) {

		// Touch is locked before branching and every path unlocks it: a missing source here, a
		// failed source request in the callback, or performDownload at its end.
		final SourceType type = (isPreview) ? SourceType.PREVIEW : SourceType.CONTENT;
		final Source source = issueKiosk.getSourceKiosk(type);
		TouchLocker.getInstance().lock();
		if (source != null) {
			// A source without a url is fetched from the kiosk kit first; on success the issue's
			// SourceKiosk map is refreshed so performDownload reads the new url.
			if (TextUtils.isEmpty(issueKiosk.getSourceKiosk(source.getId()).getUrl())) {
				_kkController.requestSourceForIssue(issueKiosk, source.getId(), new KioskKitSourceListener() {
					@Override
					public void onSourceRetrieved(Issue issue, Source source, ConnectionError connectionError) {
						if (ConnectionError.isSuccess(connectionError)) {
							issueKiosk.updateSourcesKiosk();
							performDownload(issueKiosk, source.getId());
						} else {
							TouchLocker.getInstance().unlock();
						}
					}
				});
			} else {
				performDownload(issueKiosk, source.getId());
			}
		} else {
			TouchLocker.getInstance().unlock();
		}
	}

	/**
	 * Rebuilds the issue from the kiosk kit controller and picks the source whose url equals
	 * sourceUrl; the last match wins, and with no match the source id passed on is null.
	 */
	protected void performDownload(String sourceUrl, String issueId, String pricingId, String subscriptedIssueId, boolean isSubscriptionIssue) {
		IssueKiosk issue = new IssueKiosk(_kkController.getIssue(issueId));

		String idSource = null;
		for (String idSourceKiosk : issue.getSourcesKiosk().keySet()) {
			if (sourceUrl.contentEquals(issue.getSourceKiosk(idSourceKiosk).getUrl())) {
				idSource = issue.getSourceKiosk(idSourceKiosk).getId();
			}
		}
		performDownload(issue, idSource);
	}

	/**
	 * Start the download of the issue specified by the source type
	 *
	 * @param issueKiosk
	 * @param idSource
	 */
	protected void performDownload(final IssueKiosk issueKiosk, final String idSource) {
		// Storing the source hash lets onReadActionHappened later compare it with the server's and
		// offer the new-version dialog.
		if (issueKiosk != null && issueKiosk.getSourceKiosk(idSource) != null) {
			final SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(idSource);
			if (!TextUtils.isEmpty(sourceKiosk.getHash())) {
				SettingsManager.addIssueHash(_context, issueKiosk.getId(), idSource, sourceKiosk.getHash());
			}

			ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
			String downloadId = getZaveId(issueKiosk, idSource);
			boolean isIssueDownloaded = zaveDownloadManager.isDownloaded(downloadId, sourceKiosk.getDRM());
			// Not complete yet: the source shows as started but not downloading, with any progress
			// the manager already has for this id; onProgressChanged later sets the downloading
			// flag.
			if (!isIssueDownloaded) {
				sourceKiosk.setDownloadStarted(true);
				sourceKiosk.setDownloading(false);
				sourceKiosk.setGlobalDownloadProgress(zaveDownloadManager.getGlobalProgress(downloadId));
				sourceKiosk.setFirstPartDownloadProgress(zaveDownloadManager.getFirstPartProgress(downloadId));
				performIssueUpdated(issueKiosk);
				performIssuesUpdated();

				// The tags carry the issue id and source id so each download callback can find
				// this source again through getIssueForID and getSourceKiosk.
				TaskInfo taskInfo = getTaskInfoDownloader(issueKiosk, issueKiosk.getSourceKiosk(idSource).getType() == SourceType.PREVIEW);
				HashMap<String, Object> metadatas = new HashMap<String, Object>();
				metadatas.put(METADATAS_KEY_ISSUE_ID, issueKiosk.getId());
				metadatas.put(METADATAS_KEY_SOURCE_ID, idSource);

				// MULTI_PART sources are requested as multipart with the source's parts; any other
				// kind is requested as a single part.
				ZaveType zaveType = (sourceKiosk.getKind() == SourceKind.MULTI_PART ? ZaveType.MULTIPART : ZaveType.SINGLEPART);
				// Registered before the request so callbacks reach this controller even when
				// bindResources has not run since the last pause.
				zaveDownloadManager.addListener(this);
				zaveDownloadManager.getZave(new Builder(downloadId, sourceKiosk.getUrl(), zaveType).setTaskInfo(taskInfo).setParts(sourceKiosk.getParts()).setTags(metadatas).build());
			} else {
				// Already on disk: no request is made and the source is marked complete and
				// readable at 100%.
				sourceKiosk.setGlobalDownloadProgress(100);
				sourceKiosk.setFirstPartDownloadProgress(100);
				sourceKiosk.setReadable(true);
				sourceKiosk.setDownloadStarted(false);
				sourceKiosk.setDownloaded(true);
				performIssueUpdated(issueKiosk);
				performIssuesUpdated();
			}
		}
		// Runs on every path, including when the issue or source is missing, ending the lock taken
		// by downloadShouldStart.
		TouchLocker.getInstance().unlock();
	}

	/**
	 * Get a thumb bitmap of the current source bitmap
	 *
	 * @param context
	 * @param issueCover
	 * @return
	 */
	protected Bitmap getThumbBitmap(Context context, Bitmap issueCover) {

		if (issueCover == null) {
			return null;
		}

		// The thumbnail is 50 dp wide and keeps the cover's aspect ratio: if 50 dp converts to 100
		// px, a 600x800 cover gives 800*100/600 = 133 px height, multiplying before the integer
		// division to keep precision.
		int thumbWidthDP = 50;

		int newWidth = Pixels.convertDipsToPixels(thumbWidthDP);
		int newHeight = issueCover.getHeight() * newWidth / issueCover.getWidth();

		return Bitmap.createScaledBitmap(issueCover, newWidth, newHeight, true);
	}

	/**
	 * Cancels the task with this id once the task manager finds it; no task found changes nothing.
	 * The CONTENT source is flagged as cancelling unless the id belongs to the PREVIEW download,
	 * in which case the preview source is flagged instead.
	 */
	protected void performShowCancelDownloadDialog(final IssueKiosk issue, final long downloadTaskId) {
		TasksManagerProxy.getInstance(_context).find(downloadTaskId, new SearchTaskRequestListener() {
			@Override
			public void onTaskRequestReturned(Task<?, ?, ?> task) {
				if (task != null) {
					SourceKiosk sourceKiosk = issue.getSourceKiosk(SourceType.CONTENT);
					SourceKiosk previewKiosk = issue.getSourceKiosk(SourceType.PREVIEW);
					if (previewKiosk != null && ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(getZaveId(issue, previewKiosk)) == downloadTaskId) {
						sourceKiosk = previewKiosk;
					}
					// The flags below only show the cancelling state; resetDownload clears it when
					// onCanceled or onExceptionOccurred reports the end of the task.
					task.head().cancel(false);
					if (sourceKiosk != null) {
						sourceKiosk.setDownloadCancelling(true);
						sourceKiosk.setDownloading(false);
					}
					performIssueUpdated(issue);
					performIssuesUpdated();
				}
			}
		});
	}

	/**
	 * Same as deleteIssueFromSDCard without a completion callback.
	 */
	protected void deleteContentForIssue(final IssueKiosk issue) {
		deleteIssueFromSDCard(issue);
	}

	protected void deleteIssueFromSDCard(IssueKiosk issue) {
		deleteIssueFromSDCard(issue, null);
	}
	
	/**
	 * Delete all data about an Issue into the device.
	 *
	 * @param issue
	 */
	protected void deleteIssueFromSDCard(final IssueKiosk issue, final OnDeletedListener deleteListener) {
		// Only the CONTENT source is flagged as deleting, while the whole issue folder from
		// KioskConstants is removed.
		SourceKiosk sourceKiosk = issue.getSourceKiosk(SourceType.CONTENT);
		if (sourceKiosk != null) {
			sourceKiosk.setDeleting(true);
		}
		performIssueUpdated(issue);
		performIssuesUpdated();
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				FileUtils.deleteDirectory(KioskConstants.getIssuesFolderPath(_context, issue.getId()));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Unlocks touch even though this method never locks it, ending any lock a caller
				// took before deleting.
				TouchLocker.getInstance().unlock();
				SourceKiosk sourceKiosk = issue.getSourceKiosk(SourceType.CONTENT);
				if (sourceKiosk != null) {
					sourceKiosk.setDeleting(false);
				}
				performIssueUpdated(issue);
				performIssuesUpdated();
				if (deleteListener != null) {
					deleteListener.onDeleted();
				}
			}
		};
		asyncTask.execute(new Void[0]);
	}

	/**
	 * Displays the new version dialog for the content source of the issue with the given id
	 *
	 * @param idIssuePreview
	 * @param idIssue
	 * @param idSource
	 * @param HashUBIH
	 */
	protected void performShowDownloadAVEVersionDialog(String idIssuePreview, final String idIssue, String idSource, String HashUBIH) {
		// Looks the issue up in _issuesList and targets its CONTENT source; a missing issue or
		// source passes null values on.
		IssueKiosk issue = getIssueForID(idIssue);
		performShowDownloadAVEVersionDialog(issue, issue != null && issue.getSourceKiosk(SourceType.CONTENT) != null ? issue.getSourceKiosk(SourceType.CONTENT).getId() : null);
	}

	/**
	 * Displays a dialog to inform the user that a new version is now available The dialog will redownload the content with the new version if the user retry his download
	 *
	 * @param issue
	 */
	protected void performShowDownloadAVEVersionDialog(final IssueKiosk issue, final String idSource) {
		String title = _context.getResources().getString(R.string.afdpkw_dialog_title_information);
		String message = _context.getResources().getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__);

		// Yes deletes the source's files and downloads it again once the deletion has finished; No
		// opens the existing local copy in the reader; cancelling the dialog does nothing.
		performShowInfoDialog(android.R.drawable.ic_dialog_alert, title, message, new SimpleQuestionListener() {

			@Override
			public void dialogResponse(boolean responseYes, Object metadata) {
				if (responseYes) {
					removeDataForIssue(issue, idSource, new OnDeletedListener() {
						@Override
						public void onDeleted() {
							performDownload(issue, idSource);
						}
					});
				} else {
					performStartReader(issue, false);
				}
			}

			@Override
			public void dialogCancelled(Object metadata) {

			}
		});
	}

	/**
	 * Start the reader specified in parameters
	 *
	 * @param issue
	 * @param isPreview
	 */
	public void performStartReader(IssueKiosk issue, boolean isPreview) {
		// Uses the stored reader listener and no metadata.
		performStartReader(_readerActionListener, issue, isPreview, null);
	}

	/**
	 * Start the reader specified in parameters
	 *
	 * @param readerActionListener
	 * @param issue
	 * @param isPreview
	 * @param metadata
	 */
	public void performStartReader(ReaderActionListener readerActionListener, IssueKiosk issue, boolean isPreview, Map<String, Object> metadata) {
		// Opening the full issue, not a preview, marks it read with the current date and saves it
		// before the reader starts. Metadata reaches the reader only when the listener is a
		// ComplexReaderActionListener and metadata is not null; otherwise the plain callback runs
		// without it.
		if (readerActionListener != null) {
			if (!isPreview) {
				issue.setReadDate(new Date());
				issue.setRead(true);
				_kkController.saveIssue(issue, false);
			}

			if (readerActionListener instanceof ComplexReaderActionListener && metadata != null) {
				((ComplexReaderActionListener) readerActionListener).onStartReader(this, issue, isPreview, metadata);
			} else {
				readerActionListener.onStartReader(this, issue, isPreview);
			}
		} else if (_readerActionListener != null) {
			// With a null argument this retries with the stored listener. If the stored listener
			// is also null, nothing happens.
			performStartReader(_readerActionListener, issue, isPreview, metadata);
		}
	}

	/**
	 * Every listener receives the same _issuesList instance, not a copy.
	 */
	protected void performIssuesUpdated() {
		for (IssuesControllerListener issuesControllerListener : _issuesLayoutlistener) {
			issuesControllerListener.onIssuesUpdated(_issuesList);
		}
	}

	/**
	 * Refreshes views observing this one issue; null is ignored, which the download callbacks rely
	 * on when their issue id is not in the list.
	 */
	protected void performIssueUpdated(IssueKiosk issue) {
		if (issue != null) {
			issue.notifyObservers();
		}
	}

	protected void performIssuesErrorOccurred(ConnectionError connectionError) {
		for (IssuesControllerListener issuesControllerListener : _issuesLayoutlistener) {
			issuesControllerListener.onIssuesErrorOccurred(connectionError);
		}
	}

	/**
	 * Supplies the task info attached to each download request; isPreview is true when the source
	 * being downloaded is of type PREVIEW.
	 */
	protected abstract TaskInfo getTaskInfoDownloader(IssueKiosk issueKiosk, boolean isPreview);

	/**
	 * Gets the full url for cover issue.
	 *
	 * @param issue
	 * @return
	 */
	public String getCoverUrl(Issue issue) {
		// The url is built from the issue's cover id list with the kiosk kit's image url builder
		// and no size.
		return _kkController.getImageUrlBuilder().setIds(issue.getCoverIdList()).build();
	}

	/**
	 * Gets the full url for cover issue. <code>size</code> is required in this case because this class cannot guess what is the size available to display the cover.
	 *
	 * @param issue
	 * @param size
	 * @return
	 */
	public String getCoverUrl(Issue issue, Point size) {
		return _kkController.getImageUrlBuilder().setIds(issue.getCoverIdList()).setSize(size).build();
	}

	@Override
	public void onSelectActionHappened(View v, IssueKiosk issue) {
		// Nothing to do there
	}

	@Override
	public void onReadActionHappened(View v, IssueKiosk issue) {
		onReadActionHappened(_readerActionListener, v, issue, null);
	}

	@Override
	public void onReadActionHappened(final ReaderActionListener readerActionListener, final View v, final IssueKiosk issueKiosk, final Map<String, Object> metadata) {
		// Online, the CONTENT source is requested again so hashes can be compared before reading;
		// offline, the reader opens directly on the local copy.
		Source source = issueKiosk.getSourceKiosk(SourceType.CONTENT);
		if (Internet.checkInternetConnection(_context)) {
			TouchLocker.getInstance().lock();
			_kkController.requestSourceForIssue(issueKiosk, source.getId(), new KioskKitSourceListener() {
				@Override
				public void onSourceRetrieved(final Issue issue, final Source source, ConnectionError connectionError) {
					TouchLocker.getInstance().unlock();
					issueKiosk.updateSourcesKiosk();
					if (ConnectionError.isSuccess(connectionError)) {
						// Vcs to check if local version of the issue is same
						// as the one on the
						// server
						String issueHash = SettingsManager.getIssueHash(_context, issue.getId(), source.getId());
						// Outdated only if performDownload stored a hash and both the server hash
						// and its UBIH hash differ from it. Example: stored "h1" with server "h2"
						// and UBIH "h1" is current; server "h2" with UBIH "h3" is outdated.
						boolean serviceIsOutdated = !TextUtils.isEmpty(issueHash) && (!source.getHash().contentEquals(issueHash) && !source.getHashUBIH().contentEquals(issueHash));
						if (serviceIsOutdated) {
							// Non blocking dialog for user
							performShowDownloadAVEVersionDialog(issueKiosk, source.getId());
							// The reader is not started in this branch; the dialog's answer either
							// downloads again or opens the local copy.
							performIssueUpdated(issueKiosk);
							performIssuesUpdated();
						} else {
							NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Clears the notification posted under the issue id with id 0 before
							// reading.
							notificationManager.cancel(issueKiosk.getId(), 0);

							boolean isDownloading = ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(getZaveId(issueKiosk, source)) != null;
							boolean downloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(getZaveId(issueKiosk, source), source.getDRM());
							boolean isMultiPart = source.getKind() == SourceKind.MULTI_PART;

							if (isMultiPart && !downloaded && !isDownloading) {
								// User has deleted the issue but not launched a
								// new download and tries to read the issue, so
								// we restart automatically a download and open
								// the preview
								onDownloadAction(issueKiosk, false);
							}
							// Runs even after onDownloadAction above, so the reader opens while
							// the new download begins.
							performStartReader(readerActionListener, issueKiosk, false, metadata);
						}
					} else {
						// A failed source request still opens the reader on the local copy, after
						// clearing the issue's notification.
						NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(issueKiosk.getId(), 0);
						performStartReader(readerActionListener, issueKiosk, false, metadata);
					}
				}
			});
		} else {
			performStartReader(readerActionListener, issueKiosk, false, metadata);
		}

	}

	@Override
	public void onReadPreviewActionHappened(View v, IssueKiosk issue) {
		onReadPreviewActionHappened(_readerActionListener, v, issue, null);
	}

	@Override
	public void onReadPreviewActionHappened(ReaderActionListener readerActionListener, View v, IssueKiosk issue, Map<String, Object> metadata) {
		// Needs a PREVIEW source; the notification tag is the preview download id, such as
		// "A12-preview". The notification manager comes from the view's context, so v must not be
		// null here.
		if (issue != null && issue.getSourceKiosk(SourceType.PREVIEW) != null) {
			String zaveId = getZaveId(issue, issue.getSourceKiosk(SourceType.PREVIEW).getId());
			NotificationManager notificationManager = (NotificationManager) v.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(zaveId, 0);
			performStartReader(readerActionListener, issue, true, metadata);
		}
	}

	@Override
	public void onDeleteActionHappened(View v, IssueKiosk issue) {
		// Removes files of the foreign sources only, through removeDataForIssue(IssueKiosk).
		removeDataForIssue(issue);
	}

	@Override
	public void onCancelDownloadActionHappened(View v, IssueKiosk issue) {
		// Looks up the task id of the CONTENT download and passes it to the cancel step, which
		// does nothing if no task has that id.
		if (issue != null && issue.getSourceKiosk(SourceType.CONTENT) != null) {
			String zaveId = getZaveId(issue, issue.getSourceKiosk(SourceType.CONTENT).getId());
			performShowCancelDownloadDialog(issue, ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(zaveId));
		}
	}

	@Override
	public void onDownloadActionHappened(View v, IssueKiosk issue) {
		// Any running preview download is cancelled before the content download starts.
		onCancelDownloadPreviewActionHappened(v, issue);
		onDownloadAction(issue, false);
	}

	@Override
	public void onCancelDownloadPreviewActionHappened(View v, IssueKiosk issue) {
		if (issue != null && issue.getSourceKiosk(SourceType.PREVIEW) != null) {
			String zaveId = getZaveId(issue, issue.getSourceKiosk(SourceType.PREVIEW).getId());
			performShowCancelDownloadDialog(issue, ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(zaveId));
		}
	}

	@Override
	public void onDownloadPreviewActionHappened(View v, IssueKiosk issue) {
		// Same checks as a content download, but targets the PREVIEW source.
		onDownloadAction(issue, true);
	}

	@Override
	public void onBuyActionHappened(final View v, final IssueKiosk issue) {
		// Touch stays locked until a later step unlocks it; if buyIssue reports an error at once,
		// it is unlocked here and listeners get the error. _currentIssue lets onError clear this
		// issue's buying flag.
		TouchLocker.getInstance().lock();
		_currentIssue = issue.getId();
		ConnectionError connectionError = _kkController.buyIssue(_context, issue, new KioskKitPurchaseListener() {
			@Override
			public void onPurchaseFailed(String productId, ConnectionError error, boolean isForRestoration) {
				IssuesController.this.onPurchaseFailed(productId, error, isForRestoration, issue, v);
			}

			@Override
			public void onPurchaseCompleted(String productId, String ticket) {
				IssuesController.this.onPurchaseSuccess(productId, ticket, issue, v);
			}
		});
		if (!ConnectionError.isSuccess(connectionError)) {
			TouchLocker.getInstance().unlock();
			this.performIssuesErrorOccurred(connectionError);
		}
	}

	protected void onPurchaseSuccess(String productID, String ticket, final IssueKiosk issue, final View v) {
		// Looked up again so the flags are set on the instance held in _issuesList. If the list
		// lacks it, the list is reloaded and the CONTENT download starts on a wrapper of the
		// passed issue once the reload finishes.
		_currentIssue = null;
		IssueKiosk issueAfterPurchase = getIssueForID(issue.getId());
		if (issueAfterPurchase != null) {
			issueAfterPurchase.setBuying(false);
			issueAfterPurchase.setAcquired(true);
			_kkController.saveIssue(issueAfterPurchase);
			downloadShouldStart(issueAfterPurchase, false);
		} else {
			final IssueKiosk issueKioskWrapper = new IssueKiosk(issue);
			updateIssuesKioskFromDB(new OnIssuesUpdated() {
				@Override
				public void onIssuesUpdated(List<IssueKiosk> issues) {
					downloadShouldStart(issueKioskWrapper, false);
				}
			});
		}
	}

	protected void onPurchaseFailed(String productID, ConnectionError connectionError, boolean isForRestoration, final IssueKiosk issue, final View v) {
		TouchLocker.getInstance().unlock();
		// A consumable-already-bought error on a normal purchase offers a retry dialog that calls
		// onBuyActionHappened again; an issue-already-bought error starts a restore. Other errors
		// only unlock touch.
		if (connectionError.getType() == ConnectionErrorType.ConsumableAlreadyBoughtError && issue != null && !isForRestoration) {

			String title = _context.getResources().getString(R.string.error);
			String message = _context.getResources().getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_);
			String positiveButtonText = _context.getResources().getString(android.R.string.yes);
			String negativeButtonText = _context.getResources().getString(android.R.string.no);

			DialogUtils.showSimpleQuestionDial(_context, 0, title, message, positiveButtonText, negativeButtonText,
                    new SimpleQuestionListener() {
                @Override
                public void dialogResponse(boolean responseYes, Object metadata) {
                    if (responseYes) {
                        onBuyActionHappened(v, issue);
                    }
                }

                @Override
                public void dialogCancelled(Object metadata) {
                }
            });

		} else if (connectionError.getType() == ConnectionErrorType.IssueAlreadyBoughtError) {
			TouchLocker.getInstance().lock();
            RestoreManager restoreManager = RestoreManager.getInstance(_context);
            // _context is cast to Activity, so this path needs the controller to have been built
            // with an activity context. Touch stays locked until the restore finishes, then the
            // library is requested and the list reloaded.
            restoreManager.startRestore((Activity) _context, _context.getString(R.string.afdpkw_restore_issue_already_bought, restoreManager.getMarketName()),
					new RestoreListener() {
						@Override
						public void onRestoreFinished() {
							TouchLocker.getInstance().unlock();
							_kkController.requestUserLibrary();
							updateIssuesKioskFromDB();
						}
					});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener#onFirstPartCompleted(java.lang.String, java.util.HashMap,
	 * boolean)
	 */
	@Override
	public void onFirstPartCompleted(String httpDownloadId, HashMap<String, Object> metadata, boolean hasMultiplePart) {

		// Missing tags fall back to a default; if no issue in _issuesList matches, nothing is
		// changed, though listeners are still notified.
		String issueId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk issueKiosk = getIssueForID(issueId);
		SourceKiosk sourceKiosk;

		// Finishing the first part makes the source readable before the whole download completes.
		if (issueKiosk != null && (sourceKiosk = issueKiosk.getSourceKiosk(sourceId)) != null) {
			sourceKiosk.setReadable(true);
			sourceKiosk.setFirstPartDownloadProgress(100);
		}

		performIssueUpdated(issueKiosk);
		performIssuesUpdated();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener#onProgressChanged(java.lang.String, java.util.HashMap, int, int)
	 */
	@Override
	public void onProgressChanged(String httpDownloadId, HashMap<String, Object> metadata, int globalProgress, int firstPartProgress) {
		String issueId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk issueKiosk = getIssueForID(issueId);
		SourceKiosk sourceKiosk;

		// Progress is stored on every callback; only the notification below is throttled.
		if (issueKiosk != null && (sourceKiosk = issueKiosk.getSourceKiosk(sourceId)) != null) {
			sourceKiosk.setDownloadStarted(true);
			sourceKiosk.setDownloading(true);
			sourceKiosk.setDownloadStarted(true);
			sourceKiosk.setDownloading(true);
			sourceKiosk.setFirstPartDownloadProgress(firstPartProgress);
			sourceKiosk.setGlobalDownloadProgress(globalProgress);
		}

		// On affiche toutes les 2 secondes au maximum
		final long now = System.currentTimeMillis();
		// Example: last notification at t=10000 ms, an event at 11500 is skipped and one at 12100
		// notifies. The timer is per controller, so a burst from one download can delay
		// notifications for another issue; onCompleted always notifies the final state.
		if (now - refreshFrequenceTimer > REFRESH_MIN_DELAY) {
			refreshFrequenceTimer = now;
			performIssueUpdated(issueKiosk);
			performIssuesUpdated();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener#onCanceled(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void onCanceled(String httpDownloadId, HashMap<String, Object> metadata) {
		// For a multi-part source the stored hash is cleared, so onReadActionHappened finds no
		// stored hash and skips the new-version check; then the source state is rebuilt by
		// resetDownload.
		String issueId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk issueKiosk = getIssueForID(issueId);

		if (issueKiosk != null && issueKiosk.getSourceKiosk(sourceId).getKind() == SourceKind.MULTI_PART) {
			SettingsManager.addIssueHash(_context, issueKiosk.getId(), sourceId, null);
		}

		resetDownload(issueKiosk, sourceId);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener#onCompleted(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void onCompleted(String httpDownloadId, HashMap<String, Object> metadata) {
		// Marks the source fully downloaded and readable with both progress values at 100, and
		// notifies without the progress throttle.
		String issueId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk issueKiosk = getIssueForID(issueId);
		SourceKiosk sourceKiosk;

		if (issueKiosk != null && (sourceKiosk = issueKiosk.getSourceKiosk(sourceId)) != null) {
			sourceKiosk.setDownloadStarted(false);
			sourceKiosk.setDownloading(false);
			sourceKiosk.setDownloadCancelling(false);
			sourceKiosk.setFirstPartDownloadProgress(100);
			sourceKiosk.setGlobalDownloadProgress(100);
			sourceKiosk.setDownloaded(true);
			sourceKiosk.setReadable(true);
		}

		performIssueUpdated(issueKiosk);
		performIssuesUpdated();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener#onExceptionOccurred(java.lang.String, java.util.HashMap,
	 * java.lang.Exception)
	 */
	@Override
	public void onExceptionOccurred(String httpDownloadId, HashMap<String, Object> metadata, Exception e) {
		// The stored hash is cleared for any source kind here, unlike onCanceled, then the source
		// is reset; a CancellationException takes the same path as any other failure.
		String issueId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadata, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk issueKiosk = getIssueForID(issueId);

		if (issueKiosk != null) {
			SettingsManager.addIssueHash(_context, issueKiosk.getId(), sourceId, null);
		}

		resetDownload(issueKiosk, sourceId);

		if (e != null) {
			if (e instanceof CancellationException) {
				// "throw" CancellationException, it's not an exception, it's
				// just a cancellation
			}
		}
	}

	/**
	 * Reset the status of the source associated with the current issue
	 */
	protected void resetDownload(String zaveId) {

		// First tries the id as an issue id; otherwise it strips "-preview" by splitting, so
		// "A12-preview" gives "A12". Either way the CONTENT source of the found issue is reset,
		// even for a preview id.
		IssueKiosk issue = getIssueForID(zaveId);
		String sourceId = "";
		if (issue != null) {
			sourceId = issue.getSourceKiosk(SourceType.CONTENT).getId();
		} else {
			String[] zaveSplit = zaveId.split(SUFFIX_PREVIEW_ID);
			// The length check is there because split can return an empty array, in which case
			// zaveId is left unchanged.
			if (zaveSplit.length > 0) {

				zaveId = zaveSplit[0];
			}
			if (!TextUtils.isEmpty(zaveId)) {
				issue = getIssueForID(zaveId);
			}
			if (issue != null) {
				sourceId = issue.getSourceKiosk(SourceType.CONTENT).getId();
			}
		}
		resetDownload(issue, sourceId);
	}

	/**
	 * Reset the status of the source associated with the current issue
	 */
	protected void resetDownload(@Nullable IssueKiosk issue, @Nullable String sourceId) {
		// A null issue or empty source id does nothing, which covers callbacks whose tags matched
		// no issue. Multi-part sources keep what is on disk by reading progress, downloaded and
		// readable back from the manager; other kinds go back to zero.
		if (issue != null && !TextUtils.isEmpty(sourceId)) {
			SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);

			if (sourceKiosk != null) {
				sourceKiosk.setDownloadStarted(false);
				sourceKiosk.setDownloading(false);
				sourceKiosk.setDownloadCancelling(false);

				if (sourceKiosk.getKind() == SourceKind.MULTI_PART) {
					sourceKiosk.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(issue.getId()));
					sourceKiosk.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(issue.getId()));
					sourceKiosk.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(issue.getId(), sourceKiosk.getDRM()));
					sourceKiosk.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(issue.getId()));
				} else {
					sourceKiosk.setGlobalDownloadProgress(0);
					sourceKiosk.setFirstPartDownloadProgress(0);
					sourceKiosk.setDownloaded(false);
					sourceKiosk.setReadable(false);
				}
			}
			performIssueUpdated(issue);
			performIssuesUpdated();
		}
	}

	protected void onConnectivityAvailable(boolean status, boolean triggeredByUser) {
		// do anything here on download related actions
		if (!status) {
			// In this class, only a missing connection shows an alert dialog with no answer
			// listener; an available connection does nothing.
			String title = _context.getResources().getString(R.string.no_connection);
			String message = _context.getResources().getString(R.string.stitch_no_network__please_try_again);

			performShowInfoDialog(android.R.drawable.ic_dialog_alert, title, message, null);
		}
	}

	/**
	 * Called with false by onDownloadAction when external storage is not mounted; does nothing in
	 * this class.
	 */
	protected void onSDCardAvailable(boolean status, boolean triggeredByUser) {
		// do anything here on download related actions
	}

	// -------------------------------------------------------------------------------------------------
	// RECEIVERS
	// -------------------------------------------------------------------------------------------------

	private void registerBroadcastReceivers() {
		// Each receiver is registered only when its flag says it is not already registered.
		if (!_registerSDCard) {
			registerSDReceiver();
		}
		if (!_registerConnectivity) {
			registerConnectivityReceiver();
		}
	}

	protected void unregisterBroadcastReceivers() {
		unregisterSDCardReceiver();
		unregisterConnectivityReceiver();
	}

	private void registerConnectivityReceiver() {
		if (_connectivityReceiver == null) {
			_connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Bundle bundle = intent.getExtras();
					// A missing bundle counts as not connected, while a bundle without the
					// noConnectivity extra reads as connected. Only a connected broadcast changes
					// the static flag, clearing it; losing the connection does not set it.
					boolean connected = (bundle != null ? !bundle.getBoolean("noConnectivity") : false);
					if (connected) {
						IKNOW_IM_OFFLINE = false;
					}
				}
			};
		}

		if (!_registerConnectivity) {
			// The flag is set before the attempt, so it stays set even when registerReceiver
			// throws.
			_registerConnectivity = true;
			IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			try {
				_context.registerReceiver(_connectivityReceiver, filter);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error while registering connectivity receiver", e);
			}
		}
	}

	private void registerSDReceiver() {
		if (_sdCardReceiver == null) {
			_sdCardReceiver = new BroadcastReceiver() {
				// Receives mount, unmount and eject broadcasts but takes no action on them.
				@Override
				public void onReceive(Context context, Intent intent) {
				}
			};

		}
		if (!_registerSDCard) {
			_registerSDCard = true;
			IntentFilter filterSD = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			filterSD.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filterSD.addAction(Intent.ACTION_MEDIA_EJECT);
			// Media broadcasts carry a file data uri, so the filter needs this scheme for them to
			// match.
			filterSD.addDataScheme("file");
			try {
				_context.registerReceiver(_sdCardReceiver, filterSD);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error while registering SD card receiver", e);
			}
		}
	}

	private void unregisterConnectivityReceiver() {
		if (_connectivityReceiver != null && _registerConnectivity) {
			try {
				// The flag and receiver are cleared only when unregistering succeeds; a failure
				// keeps them, so the next pause tries again.
				_context.unregisterReceiver(_connectivityReceiver);
				_registerConnectivity = false;
				_connectivityReceiver = null;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error while unregistering connectivity receiver", e);
			}
		}
	}

	private void unregisterSDCardReceiver() {
		if (_sdCardReceiver != null && _registerSDCard) {
			try {
				_context.unregisterReceiver(_sdCardReceiver);
				// Same rule as the connectivity receiver: state is cleared only after a successful
				// unregister.
				_registerSDCard = false;
				_sdCardReceiver = null;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error while unregistering SD card receiver", e);
			}
		}
	}

	@Override
	public void onStart() {
		// Nothing to do here
	}

	@Override
	public void onStop() {
		// Nothing to do here
	}

	/**
	 * update UI of the Library when the Memory Manager has deleted an issue
	 */
	@Override
	public void onMemoryUpdateIssue() {
		// Reloads the list so bindIssues recomputes each source's downloaded state from disk.
		updateIssuesKioskFromDB();
	}

	/**
	 * Update the issues list. You need implement this method in your IssueController.
	 */
	protected abstract void updateIssues();
}
