/*
 * Connects the kiosk views to the issue service and the Zave download manager. Service Issue
 * results become cached IssueKiosk objects, and the class drives downloading, reading, buying and
 * deleting of each issue's sources. Views learn of state changes through each IssueKiosk's
 * observers. Download progress comes back through the download-manager callbacks, which find the
 * cached kiosk from the issue and source ids stored as download tags. The issue service must be
 * set before any request, and onStart and onStop pair listener binding with receiver registration.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveFileExplorerCache;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;
import com.ralvavan.framework.interfaces.OnReaderPause;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.DownloadRequest;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manage Issues.
 */
public class IssueManagerImpl extends KioskController implements IssueManagerInterface {

	/**
	 * Keys under which launchReader puts education, annotation, user and issue data into the
	 * extras map handed to OnReaderCalledListener.
	 */
	public final static String READER_EXTRA_EDUCATION_DATA = "READER_EXTRA_EDUCATION_DATA";
	public final static String READER_EXTRA_ANNOTATION_DATA = "READER_EXTRA_ANNOTATION_DATA";
	public final static String READER_EXTRA_USER_DATA = "READER_EXTRA_USER_DATA";
	public final static String READER_EXTRA_ISSUE_DATA = "READER_EXTRA_ISSUE_DATA";
	/**
	 * Key used both ways: launchReader stores the prepared ReadingHistoryData under it, and the
	 * pause and finish handlers read the updated history back from the reader's Intent under the
	 * same key.
	 */
	public final static String READER_EXTRA_READING_HISTORY = "ExtraOptionReadingHistoryData";

	/**
	 * Tag keys set on each DownloadRequest in performDownload; the download callbacks read them
	 * back to find the cached issue and source, so renaming them cuts progress updates off from
	 * their issues. METADATAS_KEY_UNIQUE_ID is used instead as the extras key carrying the Zave id
	 * to the reader.
	 */
	public static final String METADATAS_KEY_ISSUE_ID = "IssueId";
	public static final String METADATAS_KEY_SOURCE_ID = "SourceId";
	public static final String METADATAS_KEY_UNIQUE_ID = "ZaveId";

	/**
	 * Mutable global switch: when true, launchReader also looks for a copy in the legacy issue
	 * folder, and both deleteZave variants also wipe the legacy content and preview folders.
	 */
	public static boolean CHECK_LEGACY_FOLDER = true;
	/**
	 * Set by initialize; while it is null, onReaderCalled does nothing and no reader opens.
	 */
	protected OnReaderCalledListener _readerCalledListener;
	/**
	 * Copy-on-write list, so the dispatch loops in performLockUserInterface and
	 * performIssuesErrorOccurred walk a snapshot that listeners added or removed during dispatch
	 * do not disturb.
	 */
	protected CopyOnWriteArrayList<IssueManagerListener> _issueManagerListeners = new CopyOnWriteArrayList<>();
	/**
	 * Keyed by issue id. The download callbacks and purchase handlers only act on issues present
	 * here, so an IssueKiosk must pass through an updateAndGet method before its download events
	 * show on it.
	 */
	protected CacheService<String, IssueKiosk> _issueKiosksCache = new CacheService<>(3000, -1L);
    private static final String SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER = "issue_controller_last_issue_version_number";

    /** Tag to log. */
	protected static final String LOG_TAG = "IssuePresenter";
    /** Registration Boolean for SD Card event. */
	protected boolean _registerSDCard = false;

    /** Registration Boolean for Connectivity event. */
	protected boolean _registerConnectivity = false;
    /** {@link android.content.BroadcastReceiver} listen Connectivity event. */
	protected BroadcastReceiver _connectivityReceiver = null;
    /** {@link android.content.BroadcastReceiver} listen SDCard event. */
	protected BroadcastReceiver _sdCardReceiver = null;

	/**
	 * Assigned through setIssueService; the service calls in this class dereference it without a
	 * check, so it must be set before any retrieve, read, buy or download.
	 */
	protected IssueServiceInterface _issueService;
	/**
	 * Optional; when null, getTaskInfoDownloader yields no TaskInfo and downloads are requested
	 * without one.
	 */
	protected TaskInfoPushFactory _taskInfoFactory;

	public IssueManagerImpl(Context context) {
		super(context);
	}

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
    public IssueServiceInterface getIssueService() {
        return _issueService;
    }

    public void bindResources() {

    }

    @Override
	public void setIssueService(IssueServiceInterface issueService) {
		// Only the first non-null assignment sticks. A later call keeps the existing service and
		// merely prints the stack trace of a new exception without throwing, so startup continues.
		if (_issueService == null) {
			_issueService = issueService;
		} else {
			new RuntimeException("KioskKit Issue Service "+issueService.getClass()+" has already been set. Set this service only once when application is starting.").printStackTrace();
		}
	}

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
    @Override
	public void initialize(Context context, OnReaderCalledListener readerCalledListener, KioskDialogListener kioskDialogListener) {
		// The application context is kept rather than the caller's context; later receiver
		// registrations and download-manager lookups all go through it.
		_context = context.getApplicationContext();
		_readerCalledListener = readerCalledListener;
        // bindListeners looks up the managers with _context, so it has to follow the assignment
        // above.
        bindListeners();
        setKioskDialogListener(kioskDialogListener);
	}

    /** Unbind all listeners. */
	public void releaseInstance() {
		// Receiver unregistration is guarded by registration flags, so calling this twice only
		// repeats the listener removal.
		removeListeners();
        unregisterBroadcastReceivers();
	}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
	public void onStart() {
		// Pairs with onStop: while started, this object receives Zave download events and memory
		// updates and owns the SD card and connectivity receivers.
		bindListeners();
        registerBroadcastReceivers();
	}

    @Override
	public void onStop() {
		// Stopping also drops the download listeners, so progress events that arrive while stopped
		// leave the cached IssueKiosk flags untouched.
		releaseInstance();
	}

	public void removeListeners() {
		// Both are process-wide managers looked up from the context; this object is detached from
		// each.
		ZaveDownloadManager.getInstance(_context).removeListener(this);
        MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
	}

	public void bindListeners() {
        ZaveDownloadManager.getInstance(_context).addListener(this);
        MemoryController.getInstance(_context).addMemoryUpdateListener(this);
	}

    /**
     * When reader is called notify the {@link OnReaderCalledListener.}
     * @param currentActivity The {@link android.app.Activity} where it is called..
     * @param issue The {@link IssueKiosk} reads.
     * @param sourceId The Source Id is getting read.
     * @param zaveId The Zave Id traited.
     * @param destPath Where unzipped Zave is located.
     * @param extras Optional extras map.
     */
	protected void onReaderCalled(Activity currentActivity, IssueKiosk issue, String sourceId, String zaveId, String destPath, Map<String, Object> extras) {
		if (_readerCalledListener != null) {
			_readerCalledListener.onReaderCalled(currentActivity, issue, sourceId, zaveId, destPath, extras);
		}
	}

    /**
     * Generate a the TaskInfo associated to the Zave downloader
     * @param issue The {@link IssueKiosk} where we download.
     * @param isPreview true if it will download the preview Source.
     * @return A {@link TaskInfo}.
     */
	protected TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview) {
		// Returns null when no factory has been set, and the DownloadRequest then carries a null
		// TaskInfo.
		if(_taskInfoFactory != null) {
			return _taskInfoFactory.getTaskInfo(issue, _context);
		}

		return null;
	}

    @Override
    public void setTaskInfoFactory(TaskInfoPushFactory taskInfoFactory) {
        _taskInfoFactory = taskInfoFactory;
    }

    /**
     * Bind an Issue List in a memory cache.
     * @param issueList to bind
     * @param strictMode not used.
     * @return the List of bound {@link IssueKiosk}.
     */
    @NonNull
	protected List<IssueKiosk> updateAndGetIssueKiosksFromCache(@NonNull List<Issue> issueList, boolean strictMode) {
		// Each incoming Issue is merged into the cached IssueKiosk when there is one, so views
		// observing that instance keep receiving updates; otherwise a fresh wrapper is created and
		// cached. A null list yields an empty list, not null.
		List<IssueKiosk> result = new ArrayList<>();
		if (issueList != null) {
			for (Issue issue : issueList) {
				IssueKiosk issueKiosk = getIssueKioskFromCache(issue);
				if (issueKiosk == null) {
					issueKiosk = new IssueKiosk(issue);
				} else {
					issueKiosk.updateFromIssue(issue);
				}
				result.add(issueKiosk);
				_issueKiosksCache.put(issueKiosk.getId(), issueKiosk);
				// The binding flag is cleared for every item before the single asynchronous bind
				// of the whole list below, so each kiosk reads as unbound until that bind runs.
				issueKiosk.setBinded(false);
			}

			// One asynchronous bind covers the whole batch; it is skipped when the list is null.
			IssueKioskUtils.asyncBindIssue(_context, result);
		}
		return result;
	}

    /**
     * Bind an {@link IssueKiosk} in a memory cache.
     * @param issue issue to bind
     * @param strictMode not used.
     * @return The bound {@link IssueKiosk}.
     */
    @Nullable
	protected IssueKiosk updateAndGetIssueKioskFromCache(@NonNull Issue issue, boolean strictMode) {
		// Looked up before the null check. getIssueKioskFromCache returns null for a null issue,
		// so a null input returns null and leaves the cache untouched.
		IssueKiosk issueKiosk = getIssueKioskFromCache(issue);
		if (issue != null) {
			if (issueKiosk == null) {
				issueKiosk = new IssueKiosk(issue);
			} else {
				issueKiosk.updateFromIssue(issue);
			}
			// Marked unbound before the asynchronous bind starts; the cache put then makes this
			// same instance the one later callbacks find by id.
			issueKiosk.setBinded(false);
			IssueKioskUtils.asyncBindIssue(_context, issueKiosk);
			_issueKiosksCache.put(issueKiosk.getId(), issueKiosk);
		}
		return issueKiosk;
	}

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
    @Nullable
	public IssueKiosk getIssueKioskFromCache(@NonNull Issue issue) {
		if (issue != null) {
			// The cache key is the issue id, so two Issue objects with the same id share one
			// IssueKiosk.
			return _issueKiosksCache.get(issue.getId());
		}
		return null;
	}

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
	public IssueKiosk getIssueKioskFromCache(@NonNull String issue) {
		// Returns null when the id is not cached.
		return _issueKiosksCache.get(issue);
	}

	//******************************************************************************************************************
	/// retrievedSourcesForIssue Methods
    // ******************************************************************************************************************

    /**
     * Request the service for an issue.
     * @param issue The issue targeted.
     * @param sourceId The source Id to request.
     * @param sourceTag The source tag.
     * @param kioskKitSourceListener The {@link com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener} to notify.
     */
	public void retrievedSourcesForIssueGot(@NonNull Issue issue, @NonNull String sourceId, @NonNull SourceInfo.SourceOrigin sourceTag, @Nullable KioskKitSourceListener kioskKitSourceListener) {
		// OpenBook sources go through a dedicated request that also passes a theme string from
		// resources; every other origin uses the plain source request. Both answer the same
		// listener.
		if (sourceTag.equals(SourceInfo.SourceOrigin.OPENBOOK)) {
			_issueService.requestOpenBookSourceForIssue(issue, sourceId, _context.getResources().getString(R.string.afsmt_openbook_theme), kioskKitSourceListener);
		} else {
			_issueService.requestSourceForIssue(issue, sourceId, kioskKitSourceListener);
		}
	}

    //******************************************************************************************************************
    /// save Methods
    //******************************************************************************************************************

    /**
     * Save issue through the issue service.
     * @param issue to save.
     * @param strictMode passed to the issue service.
     */
	protected void saveIssue(@NonNull Issue issue, boolean strictMode) {
		// strictMode is forwarded as given; launchReader saves read marks with false, while
		// subscription and purchase updates save with true.
		_issueService.saveIssue(issue, strictMode);
	}

    //******************************************************************************************************************
    /// checkSourceAndDownload Methods
    //******************************************************************************************************************
    /**
     * Check if Source is available do not call the service again
     * @param issue where we download
     * @param sourceId to download
     * @param kioskKitSourceListener The {@link com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener} to notify.
     */
	protected void checkSourceAndDownload(@NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final KioskKitSourceListener kioskKitSourceListener) {
		// Nothing happens when the issue has no source with this id, and the listener is not
		// called in that case.
		final SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
		if (sourceKiosk == null) {
			return;
		}
		// A source needs a fresh service request when it has no URL yet, and OpenBook sources are
		// always re-requested even when a URL is present. Any other source downloads straight away
		// with its stored URL.
		if (TextUtils.isEmpty(sourceKiosk.getUrl()) || sourceKiosk.getOrigin().equals(SourceInfo.SourceOrigin.OPENBOOK)) {
			// The UI stays locked until the service answers; the callback unlocks first, so a
			// failed request still releases it.
			performLockUserInterface(true);
			retrievedSourcesForIssueGot(issue, sourceId, issue.getSourceKiosk(sourceId).getOrigin(), new KioskKitSourceListener() {
				@Override
				public void onSourceRetrieved(final Issue verifiedIssue, Source source, ConnectionError connectionError) {
					performLockUserInterface(false);
					if (ConnectionError.isSuccess(connectionError)) {
						// The verified issue is merged into the cache so the download runs on the
						// cached IssueKiosk, the instance the download callbacks later find by id.
						// The caller's listener is told afterwards whether or not the request
						// succeeded.
						IssueKiosk verifiedIssueKiosk = updateAndGetIssueKioskFromCache(verifiedIssue, true);
                        if (verifiedIssueKiosk != null) {
                            performDownload(verifiedIssueKiosk, sourceId);
                        }
					}

					// If there is a callback defined, call it with the result
					// of the request
					if (kioskKitSourceListener != null) {
						kioskKitSourceListener.onSourceRetrieved(verifiedIssue, source, connectionError);
					}
				}
			});
		} else {
			performDownload(issue, sourceId);
		}
	}

    /**
     * Perform Download
     * @param issue
     * @param sourceId
     */
	protected void performDownload(@NonNull IssueKiosk issue, @NonNull String sourceId) {

		// Returns quietly when the source id is unknown to this issue.
		SourceKiosk source = issue.getSourceKiosk(sourceId);
		if(source == null) {
			return;
		}

		// Save the source hash.
		if (!TextUtils.isEmpty(source.getHash())) {
			// The hash is recorded before the download starts. onExceptionOccurred, and onCanceled
			// for multi-part sources, later overwrite it when a download fails or is cancelled.
			SettingsManager.addIssueHash(_context, issue.getId(), sourceId, source.getHash());
		}

        String zaveId = IssueKioskUtils.getZaveId(issue, sourceId);
        ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);

        // The destination is the parent directory of the final Zave path; the explorer cache is
        // fetched for that folder with the source's DRM before any download begins.
        final String destPath = new File(zaveDownloadManager.getFinalDestPath(zaveId)).getParent();
        ZaveFileExplorerCache.INSTANCE.getZaveFileExplorer(destPath, source.getDRM());

        // Save last version number of issue.
		saveLastVersionNumber(_context, issue, source);

        // Download
		if (zaveDownloadManager.isDownloaded(zaveId,source.getDRM())) {
			// Already fully on disk: the source is marked complete and readable at 100 percent
			// without asking the download manager to fetch anything, and observers are notified.
			source.setGlobalDownloadProgress(100);
			source.setFirstPartDownloadProgress(100);
			source.setReadable(true);
			source.setDownloadStarted(false);
			source.setDownloaded(true);

			performIssueUpdated(issue);
		} else {
			// Progress starts from what the manager already holds for this Zave id, so a resumed
			// download shows its partial progress at once instead of zero.
			source.setDownloadStarted(false);
			source.setDownloading(true);
			source.setGlobalDownloadProgress(zaveDownloadManager.getGlobalProgress(zaveId));
			source.setFirstPartDownloadProgress(zaveDownloadManager.getFirstPartProgress(zaveId));

			performIssueUpdated(issue);
			TaskInfo taskInfo = getTaskInfoDownloader(issue, issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW);

			ZaveDownloadManager.ZaveType zaveType;
			// The kind chooses multipart or single part, and an OpenBook origin then overrides
			// either choice; for example a MULTI_PART OpenBook source is requested as OPENBOOK.
			if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
				zaveType = ZaveDownloadManager.ZaveType.MULTIPART;
			} else {
				zaveType = ZaveDownloadManager.ZaveType.SINGLEPART;
			}

			if (source.getOrigin() == SourceInfo.SourceOrigin.OPENBOOK) {
				zaveType = ZaveDownloadManager.ZaveType.OPENBOOK;
			}

			// Issue and source ids travel with the download as tags; every download callback below
			// reads them back to find the IssueKiosk and SourceKiosk to update.
			HashMap<String, Object> metadatas = new HashMap<>();
			metadatas.put(METADATAS_KEY_ISSUE_ID, issue.getId());
			metadatas.put(METADATAS_KEY_SOURCE_ID, sourceId);

            // Streaming follows the global KioskKitController.FORCE_STREAMING switch, and the
            // source's parts list is passed through for multi-part downloads.
            DownloadRequest.Builder builder = new DownloadRequest.Builder(zaveId, source.getUrl(), zaveType)
                    .setDrm(source.getDRM())
                    .setTaskInfo(taskInfo)
                    .setParts(source.getParts())
                    .setTags(metadatas)
                    .setStreamable(KioskKitController.FORCE_STREAMING);

            // Returns without waiting: progress, completion, cancellation and errors arrive later
            // through the callbacks registered in bindListeners.
            zaveDownloadManager.getZave(builder.build());
		}
	}

    //******************************************************************************************************************
    /// Read Methods
    //******************************************************************************************************************

    /**
     * Launch the reader (when all verifications are done).
     * @param currentActivity
     * @param issue
     * @param sourceId
     * @param extras Optional extras map.
     * @param readStateListener
     */
	protected void launchReader(@NonNull Activity currentActivity, @NonNull IssueKiosk issue, @NonNull String sourceId, @Nullable Map<String, Object> extras, ReadStateListener readStateListener) {

		// Returns without opening anything when the source id is unknown.
		SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
		if(sourceKiosk == null) {
			return;
		}

        // A caller's map is mutated in place, and the keys added below overwrite any entries the
        // caller put under the same names.
        if (extras == null) {
            extras = new HashMap<>();
        }

		//Can read the document.
        if (sourceKiosk.getType() == SourceInfo.SourceType.CONTENT) {
            // Only content sources count as read; opening a preview leaves the read flag and date
            // unchanged. The save is non-strict.
            issue.setReadDate(new Date());
            issue.setRead(true);

            saveIssue(issue, false);
        }

		String prevAbsoluteFilePath = null;
        boolean isFilePresentInPrevPath = false;

        if (CHECK_LEGACY_FOLDER) {
            // The legacy id is the issue id, with "-preview" appended for preview sources; for
            // issue "abc" a preview becomes "abc-preview". A copy found at that legacy path takes
            // priority over the current download location when the reader opens.
            String prevZaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
            prevAbsoluteFilePath = KioskConstants.buildLegacyIssueFilePath(currentActivity, prevZaveId);
            isFilePresentInPrevPath = ZaveDownloadManager.getInstance(currentActivity).isDownloaded(prevZaveId,prevAbsoluteFilePath, sourceKiosk.getDRM());
        }

        String zaveId = IssueKioskUtils.getZaveId(issue,sourceId);
        String absoluteFilePath = ZaveDownloadManager.getInstance(currentActivity).getFinalDestPath(zaveId);

        boolean isFilePresent = ZaveDownloadManager.getInstance(currentActivity).isDownloaded(zaveId, sourceKiosk.getDRM());
        // True when the download manager holds a task for this Zave id.
        boolean isDownloading = ZaveDownloadManager.getInstance(currentActivity).getTaskFromZaveId(zaveId) != null;

		boolean isMultipart = sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART;

		// Si multi-part et que cet par-article n'est pas encore telecharge, on le download
		if (!isFilePresentInPrevPath && isMultipart && !isFilePresent && !isDownloading) {
			// A multi-part source with no local copy anywhere and no active task gets its download
			// started, or the caller's listener is told instead. The reader is opened afterwards
			// in either case.
			if (readStateListener == null) {
				download(currentActivity, issue, sourceId, null);
			} else {
				readStateListener.downloadRequired();
			}
		}


        // Each optional dataset is added only when the controller holds one, so the reader must
        // treat these keys as possibly absent.
        if (_kkController.getEducationData() != null) {
            extras.put(IssueManagerImpl.READER_EXTRA_EDUCATION_DATA, _kkController.getEducationData());
        }

		if (_kkController.getAnnotationData() != null) {
            extras.put(IssueManagerImpl.READER_EXTRA_ANNOTATION_DATA, _kkController.getAnnotationData());
		}

        if (_kkController.getUserData() != null) {
            extras.put(IssueManagerImpl.READER_EXTRA_USER_DATA, _kkController.getUserData());
        }

        // The Zave id and the issue itself are always present in the extras.
        extras.put(METADATAS_KEY_UNIQUE_ID, zaveId);
        extras.put(IssueManagerImpl.READER_EXTRA_ISSUE_DATA, issue);

        final ReadingHistoryData readingHistoryData = new ReadingHistoryData();

        String issueId = issue.getId();
        // The last saved location for this source and the last cross-source location are packed
        // into the history given to the reader, along with the controller's relative UTC and
        // server time offset.
        ReadingHistoryData.LocationInfos lastInfos = _kkController.getLastSourceLocationFromDatabase(issueId, sourceId);
        String lastCrossLocation = _kkController.getLastCrossLocationFromDatabase(issueId);

        readingHistoryData.prepareForReaderLaunch(issueId, sourceId, _kkController.getRelativeUTC(),
                _kkController.getServerTimeOffset(), lastInfos, lastCrossLocation);

        extras.put(READER_EXTRA_READING_HISTORY,
                readingHistoryData);

        // Each pause sends the reader's current history to the controller for remote logging and
        // invalidates the service's reading-history cache, so a later retrieveReadingHistory
        // refetches. This listener stays registered across pauses.
        final OnReaderPause pauseListenerEvent = new OnReaderPause() {
            @Override
            public void onReaderPause(Intent data) {
                if (data.hasExtra(READER_EXTRA_READING_HISTORY)) {
                    Bundle pauseBundle = data.getExtras();
                    ReadingHistoryData readingHistoryData = (ReadingHistoryData) pauseBundle.getSerializable(READER_EXTRA_READING_HISTORY);

                    if (readingHistoryData != null) {
                        _kkController.logRemoteReadingHistoryForSource(readingHistoryData);
                        _issueService.invalidateReadingHistoryCache();
                    }
                }
            }
        };
        DispatchListenersManager.getInstance().addListener(OnReaderPause.class, pauseListenerEvent);

        // On finish, both listeners of this launch unregister themselves first; the final history
        // is then logged exactly as a pause would log it.
        final OnReaderFinish readerFinishListenerEvent = new OnReaderFinish() {
            @Override
            public void onReaderFinish(Intent data) {
                // Clean listeners
                DispatchListenersManager.getInstance().removeListener(OnReaderPause.class, pauseListenerEvent);
                DispatchListenersManager.getInstance().removeListener(OnReaderFinish.class, this);

                if (data.hasExtra(READER_EXTRA_READING_HISTORY)) {
                    Bundle finishBundle = data.getExtras();
                    ReadingHistoryData readingHistoryData = (ReadingHistoryData) finishBundle.getSerializable(READER_EXTRA_READING_HISTORY);

                    if (readingHistoryData != null) {
                        _kkController.logRemoteReadingHistoryForSource(readingHistoryData);
                        _issueService.invalidateReadingHistoryCache();
                    }
                }
            }
        };
        DispatchListenersManager.getInstance().addListener(OnReaderFinish.class, readerFinishListenerEvent);

        // Skipped when the Activity is finishing. The path passed is the legacy one when the file
        // was found there, otherwise the current download path.
        if (!currentActivity.isFinishing()) {
            onReaderCalled(currentActivity, issue, sourceId, zaveId, isFilePresentInPrevPath ? prevAbsoluteFilePath : absoluteFilePath, extras);
        }
	}

    @Override
	public void read(@NonNull final Activity currentActivity, @NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId, @Nullable final Map<String, Object> extras) {
		// Convenience overload with no ReadStateListener, so a missing multi-part download is
		// started directly by launchReader.
		read(currentActivity, issueKiosk, sourceId, extras, null);
	}

    @Override
	public void read(@NonNull final Activity currentActivity, @NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final Map<String, Object> extras, final ReadStateListener readStateListener) {
        // Returns quietly when the source id is unknown.
        SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
        if(sourceKiosk == null) {
            return;
        }

		// A source without a URL is first fetched from the service while the UI is locked;
		// otherwise reading proceeds at once.
		if (TextUtils.isEmpty(sourceKiosk.getUrl())) {
			performLockUserInterface(true);
			retrievedSourcesForIssueGot(issue, sourceId, issue.getSourceKiosk(sourceId).getOrigin(), new KioskKitSourceListener() {
				@Override
				public void onSourceRetrieved(Issue retrievedIssue, Source source, ConnectionError connectionError) {
                    // The lock is released in every case. A null retrieved issue reports the
                    // error and does not open the reader.
                    performLockUserInterface(false);
                    // The retrieved issue is merged into the cache, and reading continues with the
                    // cached instance. A null issue with a successful error code does nothing at
                    // all.
                    IssueKiosk retrievedIssueKiosk = updateAndGetIssueKioskFromCache(retrievedIssue, true);
                    if (retrievedIssueKiosk != null) {
                        internalRead(currentActivity, retrievedIssueKiosk, sourceId, extras, readStateListener);
                    } else if (!ConnectionError.isSuccess(connectionError)) {
                        performIssuesErrorOccurred(connectionError);
                    }
				}
			});
		} else {
			internalRead(currentActivity, issue, sourceId, extras, readStateListener);
		}
	}

    /**
     * update internal state to be able to call {@link #launchReader(Activity, IssueKiosk, String, Map, ReadStateListener)}.
     * @param currentActivity
     * @param issue
     * @param sourceId
     * @param extras Optional extras map.
     * @param readStateListener
     */
	protected void internalRead(@NonNull final Activity currentActivity, @NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable Map<String, Object> extras, ReadStateListener readStateListener) {
		// Returns quietly when the source id is unknown.
		SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
        if (sourceKiosk == null) {
            return;
        }

		// A stored value of -1 never counts as new. For example, stored 3 and source version 4
		// gives newVersion true; stored 4 with version 4, or stored -1, gives false and the reader
		// opens directly.
		int lastVersionNumber = loadLastVersionNumber(currentActivity, issue, sourceKiosk);
		boolean newVersion = lastVersionNumber != -1 && sourceKiosk.getVersion() > lastVersionNumber;

        // A newer version of a multi-part or force-streamed source that is not fully downloaded is
        // replaced without asking: the old files are deleted, a fresh download starts and the
        // reader stays closed. A newer version of anything else asks the user only when online;
        // offline, the existing copy opens.
        if (newVersion && (sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART || KioskKitController.FORCE_STREAMING) && !sourceKiosk.isDownloaded()) {
            deleteZave(issue, sourceId, new OnDeletedListener() {
                @Override
                public void onDeleted() {
                    download(currentActivity, issue, sourceId, null);
                }
            });
        }else if (newVersion && Internet.checkInternetConnection(currentActivity)) {
			showUpdateVersionDialog(currentActivity, issue, sourceId, extras, readStateListener);
		} else {
			launchReader(currentActivity, issue, sourceId, extras, readStateListener);
		}
	}

    //******************************************************************************************************************
    /// Download Methods
    //******************************************************************************************************************

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
	@Override
	public void cancelDownload(@NonNull Context context, @NonNull final IssueKiosk issue, @Nullable String sourceId) {
        // When no source matches sourceId, the issue's best content source is used; when there is
        // none either, nothing is cancelled.
        Source source = issue.getSourceKiosk(sourceId);
        if (source == null) {
            source = IssueKioskUtils.getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        }
        if (source == null) {
            return;
        }

        String zaveId = IssueKioskUtils.getZaveId(issue, source.getId());
        // The task lookup is asynchronous; the cancelling flag is set only once the task is found,
        // and no task means no state change.
        long taskId = ZaveDownloadManager.getInstance(context).getDownloadTaskIdForZaveId(zaveId);

        final String sourceIdCopy = source.getId();
        TasksManagerProxy.getInstance(context).find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {
            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task) {
                if (task != null) {
                    // Cancellation is requested on the task's head. The source stays flagged as
                    // cancelling until resetDownloadState clears the flag when onCanceled or
                    // onExceptionOccurred arrives.
                    task.head().cancel(false);
                    issue.getSourceKiosk(sourceIdCopy).setDownloadCancelling(true);
                    performIssueUpdated(issue);
                }
            }
        });
    }

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
	@Override
	public void download(@NonNull Context context, @NonNull final IssueKiosk issue, @Nullable String sourceId, @Nullable final KioskKitSourceListener kioskKitSourceListener) {

        // Same fallback as cancelDownload: without a matching source, the best content source is
        // downloaded.
        Source source = issue.getSourceKiosk(sourceId);
        if (source == null) {
            source = IssueKioskUtils.getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        }
        if (source == null) {
            return;
        }

		// External storage must be mounted. When it is not, onSDCardAvailable shows an error
		// dialog, and nothing is downloaded or reported to the listener.
		boolean isSDAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        onSDCardAvailable(isSDAvailable);
		if (isSDAvailable) {
            checkSourceAndDownload(issue, source.getId(), kioskKitSourceListener);
		}
	}

    //******************************************************************************************************************
    /// Buy Methods
    //******************************************************************************************************************

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
    @Override
    public void buy(@NonNull Activity activity, @NonNull IssueKiosk issue) {
		// Defaults to the content source in AVEMAG format.
		buy(activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEMAG);
	}

    /**
     * Buy the Issue.
     * @param activity
     * @param issue to buy.
     * @param sourceType to buy.
     * @param formatType the Zave type.
     */
    public void buy(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType) {
		// Passes no purchase listener; the inner callbacks check for null before using it.
		buy(activity, issue, sourceType, formatType, null);
	}

    /**
     * Buy the Issue.
     * @param activity
     * @param issue to buy.
     * @param sourceType to buy.
     * @param formatType the Zave type.
     * @param kioskKitPurchaseListener The {@link com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener} to notify.
     */
    @Override
	public void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final SourceInfo.SourceType sourceType,
	                @NonNull final SourceInfo.SourceFormatType formatType, @NonNull final KioskKitPurchaseListener kioskKitPurchaseListener) {
		// The lock taken here is released by onPurchaseSuccess or onPurchaseFailed.
		performLockUserInterface(true);
		_issueService.buyIssue(activity, issue, null, new KioskKitPurchaseListener() {
			@Override
			public void onPurchaseCompleted(String priceTag, String orderId) {
				// Request and query caches are dropped so later retrieves reflect the new
				// ownership.
				invalidateCaches();

				// On supprime le dossier preview si il éxiste.
                for (final Source source : issue.getSources()) {
                    if (source.getType() == SourceInfo.SourceType.PREVIEW) {
						deleteZave(issue, source.getId(), null);
					}
                }

				// Internal handling runs before the caller's listener, so the cached issue is
				// already marked acquired and saved when the caller hears of the purchase.
				IssueManagerImpl.this.onPurchaseSuccess(priceTag, orderId, issue, sourceType, formatType);
				if(kioskKitPurchaseListener != null) {
					kioskKitPurchaseListener.onPurchaseCompleted(priceTag, orderId);
				}
			}

			@Override
			public void onPurchaseFailed(String priceTag, ConnectionError connectionError, boolean isUserCanceled) {
				// Internal failure handling runs first: unlocking, resetting the buying flag and
				// possibly showing a retry dialog. Then the caller is told, and the failure is
				// logged to Crashlytics with the issue id.
				IssueManagerImpl.this.onPurchaseFailed(activity, priceTag, connectionError, isUserCanceled, issue);

				if(kioskKitPurchaseListener != null) {
					kioskKitPurchaseListener.onPurchaseFailed(priceTag, connectionError, isUserCanceled);
				}

				// Log errors to crashlytics console
				CrashlyticsWrapper.setString("issue_id", issue.getId());
                RuntimeException exception = new RuntimeException("Purchased failed: " + connectionError.getMessage());
				CrashlyticsWrapper.logException(exception);
			}
		});
	}

    //******************************************************************************************************************
    /// Delete Methods
    //******************************************************************************************************************

    /**
     * Delete the Zave from the device.
     * @param issue
     * @param sourceId
     * @param onDeletedListener The {@link OnDeletedListener} to notify.
     */
    public void deleteZave(@NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final OnDeletedListener onDeletedListener) {
        // The deleting flag is raised and observers notified on the calling thread before any file
        // work, so views show the deletion at once.
        if (issue.getSourceKiosk(sourceId) != null) {
            issue.getSourceKiosk(sourceId).setDeleting(true);
            performIssueUpdated(issue);
        }
        new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
                String zaveId = IssueKioskUtils.getZaveId(issue, sourceId);
				// Runs on the AsyncTask background thread and removes the current Zave folder.
				// When legacy checking is on, it also removes both legacy folders of the issue,
				// content and preview alike, whichever source is being deleted.
				FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(zaveId));
				if (CHECK_LEGACY_FOLDER) {
					FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId()));
					FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId() + "-preview"));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// onPostExecute runs on the main thread, so flags are reset and observers notified
				// there, and the listener fires only after the files are gone.
				if (issue.getSourceKiosk(sourceId) != null) {

					issue.getSourceKiosk(sourceId).setDownloaded(false);
					issue.getSourceKiosk(sourceId).setReadable(false);
					issue.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
					issue.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
					issue.getSourceKiosk(sourceId).setDeleting(false);
				}
				performIssueUpdated(issue);
				if (onDeletedListener != null) {
					onDeletedListener.onDeleted();
				}
            }
        }.execute();
    }

    /**
     * Delete the list of {@link SourceKiosk} Zave.
     * @param sourceKioskList
     */
    public void deleteZave(@NonNull final List<SourceKiosk> sourceKioskList, @Nullable final OnDeletedListener onDeletedListener) {
        // An empty or null list does nothing at all, and the listener is never called in that
        // case.
        if (sourceKioskList != null && !sourceKioskList.isEmpty()) {
            for (SourceKiosk sourceKiosk : sourceKioskList) {
                sourceKiosk.setDeleting(true);
                // Notification by issue id looks the issue up in the cache, so every source here
                // must belong to a cached issue.
                performIssueUpdated(sourceKiosk.getIssue().getId());
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // All deletions run one after another in a single background task.
                    for (SourceKiosk sourceKiosk : sourceKioskList) {
                        String zaveId = IssueKioskUtils.getZaveId(sourceKiosk.getIssue(), sourceKiosk.getId());
                        FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(zaveId));
                        if (CHECK_LEGACY_FOLDER) {
                            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, sourceKiosk.getIssue().getId()));
                            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, sourceKiosk.getIssue().getId() + "-preview"));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    for (SourceKiosk sourceKiosk : sourceKioskList) {
						sourceKiosk.setDownloaded(false);
						sourceKiosk.setReadable(false);
						sourceKiosk.setGlobalDownloadProgress(0);
						sourceKiosk.setFirstPartDownloadProgress(0);
						sourceKiosk.setDeleting(false);

                        // Each source's issue is notified after its flags reset, so an issue with
                        // several listed sources is notified once per source.
                        performIssueUpdated(sourceKiosk.getIssue().getId());
					}
					if (onDeletedListener != null) {
						onDeletedListener.onDeleted();
					}
				}
            }.execute();
        }
    }

    /**
     * Delete all Zaves available for the Issue.
     * @param issue
     */
    @Override
    public void deleteZaves(@NonNull final IssueKiosk issue) {
        // Starts one independent background deletion per source, with no combined completion
        // signal.
        for (Source source : issue.getSources()) {
            deleteZave(issue, source.getId(), null);
        }
    }

    //******************************************************************************************************************
    /// Is Acquired Methods
    //******************************************************************************************************************

    /** @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController */
    @Override
    public void acquiredFromSubscription(@NonNull final IssueKiosk kioskIssue) {
        // The acquired flag is copied from the service's fresh issue when one arrives. The kiosk
        // is saved and observers are notified even on error, so the view always refreshes.
        Callback<Issue> acquiredFromSubscriptionCb = new Callback<Issue>() {
            @Override
            public void callback(@Nullable Issue issue, int flags, @NonNull ConnectionError error) {
                // to notify adapter the issue is acquired
                if (issue != null) {
                    kioskIssue.setAcquired(issue.isAcquired());
                }
                saveIssue(kioskIssue, true);
                performIssueUpdated(kioskIssue);

                // If an error occurred, log it to the Crashlytics console
                if (!ConnectionError.isSuccess(error)) {
                    CrashlyticsWrapper.setString("issue_id", kioskIssue.getId());
                    CrashlyticsWrapper.setString("acquired", Boolean.toString(kioskIssue.isAcquired()));
                    RuntimeException exception = new RuntimeException(error.getMessage());
                    CrashlyticsWrapper.logException(exception);

                }
            }
        };
        _issueService.retrieveIssue(kioskIssue.getId(), 2, acquiredFromSubscriptionCb);
    }

    protected void showUpdateVersionDialog(@NonNull final Activity currentActivity, @NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId,
                                           @Nullable final Map<String, Object> extras, final ReadStateListener readStateListener) {
        // Answering yes deletes the local copy and then downloads the new version without opening
        // the reader; answering no opens the existing copy. Cancelling the dialog does nothing, so
        // no reader opens.
        performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getString(R.string.afdpkw_dialog_title_information),
                _context.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__), new DialogUtils.SimpleQuestionListener() {

                    @Override
                    public void dialogResponse(boolean yes, Object data) {
                        if (yes) {
                            deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                                @Override
                                public void onDeleted() {
                                    download(currentActivity, issueKiosk, sourceId, null);
                                }
                            });
                        } else {
                            launchReader(currentActivity, issueKiosk, sourceId, extras, readStateListener);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object data) {

                    }
                }
        );
    }

    //******************************************************************************************************************
    /// Bind Methods
    //******************************************************************************************************************

    public void bindIssues(@NonNull List<IssueKiosk> issueKioskList) {
        // Only starts the asynchronous bind; the cache is not touched.
        IssueKioskUtils.asyncBindIssue(_context, issueKioskList);
    }

    //******************************************************************************************************************
    /// Private Methods
    //******************************************************************************************************************

	/**
	 * Reset the state of downloading.
	 *
	 * @param issue
	 *            the issue corresponding
	 */
    protected void resetDownloadState(@NonNull IssueKiosk issue, @NonNull String sourceId) {
        // Computed even when the source is missing, and observers are notified in every case.
        SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
        String zaveId = IssueKioskUtils.getZaveId(issue, sourceId);
        if (sourceKiosk != null) {
            sourceKiosk.setDownloadStarted(false);
            sourceKiosk.setDownloading(false);
            sourceKiosk.setDownloadCancelling(false);

            // A multi-part source keeps whatever the manager reports, so parts already fetched
            // still count and it stays readable if its first part is present. A single-part source
            // goes back to zero and unreadable.
            if (sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                sourceKiosk.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId));
                sourceKiosk.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId));
                sourceKiosk.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId, sourceKiosk.getDRM()));
                sourceKiosk.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId));
            } else {
                sourceKiosk.setGlobalDownloadProgress(0);
                sourceKiosk.setFirstPartDownloadProgress(0);
                sourceKiosk.setDownloaded(false);
                sourceKiosk.setReadable(false);
            }
        }
        performIssueUpdated(issue);
    }

    /**
     * Handle what need to be done when the purchase was a success.
     * @param orderId
     * @param issue
     */
	protected void onPurchaseSuccess(String priceTag, @NonNull String orderId, @NonNull IssueKiosk issue,
	                                     @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType) {

        // Only the cached instance is updated; when the issue is not cached, the UI is unlocked
        // but no flags change.
        IssueKiosk cachedIssue = getIssueKioskFromCache(issue.getId());
		performLockUserInterface(false);
		if (cachedIssue != null) {
            cachedIssue.setBuying(false);
            cachedIssue.setAcquired(true);
            saveIssue(cachedIssue, true);
            performIssueUpdated(cachedIssue);
		}
	}

    /**
     * Handle what need to be done when the purchase failed.
     * @param currentActivity
     * @param priceTag
     * @param connectionError
     * @param isUserCanceled
     * @param issue
     */
    protected void onPurchaseFailed(@NonNull final Activity currentActivity, String priceTag, ConnectionError connectionError, boolean isUserCanceled, final IssueKiosk issue) {
		performLockUserInterface(false);
        // Only the buying flag is reset here; the acquired flag is left as it was.
        IssueKiosk cachedIssue = issue != null ? getIssueKioskFromCache(issue.getId()) : null;
		if (cachedIssue != null) {
            cachedIssue.setBuying(false);
            saveIssue(cachedIssue, true);
		}

		// Handle specific errors
		if (connectionError.getType() == ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError && issue != null && !isUserCanceled && !currentActivity.isFinishing()) {
			String title = currentActivity.getString(R.string.error);
			String message = currentActivity.getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_);
			String yes = currentActivity.getString(android.R.string.yes);
			String no = currentActivity.getString(android.R.string.no);
			DialogUtils.showSimpleQuestionDial(currentActivity, R.style.ThemeLightAlertDialog, 0, title, message, yes, no, new DialogUtils.SimpleQuestionListener() {
                @Override
                public void dialogResponse(boolean yes, Object data) {
                    if (yes) {
                        buy(currentActivity, issue);
                    }
                }

                @Override
                public void dialogCancelled(Object data) {
                }
            }, null);
		} else if (connectionError.getType() == ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError) {
			// This error gets only a warning log; the view must handle it.
			Log.w(LOG_TAG, "You must manage the 'IssueAlreadyBoughtError' inside your view");
		}
	}

	//******************************************************************************************************************

	/// Zave Downloader methods
    //******************************************************************************************************************

	@Override
	public void onFirstPartCompleted(String zaveId, HashMap<String, Object> metadatas, boolean hasMultiplePart) {
        // The ids come from the tags set in performDownload. When the issue is not cached, nothing
        // changes and the null passed to performIssueUpdated is ignored.
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
            SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
            if (sourceKiosk != null) {
                // The source becomes readable as soon as the first part is done, before the rest
                // of a multi-part download finishes.
                sourceKiosk.setReadable(true);
                sourceKiosk.setFirstPartDownloadProgress(100);
            }
        }
        performIssueUpdated(issue);
    }

    @Override
    public void onProgressChanged(String zaveId, HashMap<String, Object> metadatas, int globalProgress, int firstPartProgress) {
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
            SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
            if (sourceKiosk != null) {
                // Every progress event re-asserts the started and downloading flags, so a source
                // reset elsewhere shows as downloading again at the next tick.
                sourceKiosk.setDownloadStarted(true);
                sourceKiosk.setDownloading(true);
                sourceKiosk.setFirstPartDownloadProgress(firstPartProgress);
                sourceKiosk.setGlobalDownloadProgress(globalProgress);
            }
        }
        performIssueUpdated(issue);

    }

	@Override
	public void onCanceled(String zaveId, HashMap<String, Object> metadatas){
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null && issue.getSourceKiosk(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART) {
            // For multi-part sources, the stored hash is replaced with an empty value before the
            // state reset.
            SettingsManager.addIssueHash(_context, issueId, sourceId, "");
		}

		if (issue != null) {
			// resetDownloadState keeps partial multi-part progress and clears the cancelling flag
			// set by cancelDownload.
			resetDownloadState(issue, sourceId);
		}
	}

	@Override
	public void onCompleted(String zaveId, HashMap<String, Object> metadatas){
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
            SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
            if (sourceKiosk != null) {
				// Completion clears every in-progress flag and forces both progress values to 100.
				sourceKiosk.setDownloadStarted(false);
				sourceKiosk.setDownloading(false);
                sourceKiosk.setDownloadCancelling(false);

                sourceKiosk.setFirstPartDownloadProgress(100);
                sourceKiosk.setGlobalDownloadProgress(100);

                sourceKiosk.setDownloaded(true);
                sourceKiosk.setReadable(true);
            }
		}
        performIssueUpdated(issue);

	}

    /**
     * Notify that error happened for Issue.
     * @param zaveId The Zave Id.
     * @param metadatas The Zave metadatas.
     * @param exception The Exception raised.
     */
    @Override
    public void onExceptionOccurred(String zaveId, HashMap<String, Object> metadatas, Exception exception) {
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
			// The stored hash is cleared and the state reset only for cached issues.
			SettingsManager.addIssueHash(_context, issueId, sourceId, null);
			resetDownloadState(issue, sourceId);
		}

		// Crash log.
		if (exception != null && !(exception instanceof CancellationException)) {
			ConnectionError connectionError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.IssueNotFoundError);
			performIssuesErrorOccurred(connectionError);
		}
		if (issueId != null) {
			CrashlyticsWrapper.log("Failed to Download issue " + issueId);
		}
		// Crashlytics receives the exception whether or not it was a cancellation.
		CrashlyticsWrapper.logException(exception);
    }

    /** Notify that we need to update the corresponding issue in order to update the View.
     * @param issue The issue to update.
     * */
	protected void performIssueUpdated(@NonNull IssueKiosk issue) {
        // A null issue is ignored, which the download callbacks depend on when the issue is not
        // cached.
        if (issue != null) {
            issue.notifyObservers();
        }
	}

    /** Notify that we need to update the corresponding issue in order to update the View.
     * @param issueId The issueId to Update.
     * */
    protected void performIssueUpdated(@NonNull String issueId) {
        // Requires the issue to be in the cache.
        getIssueKioskFromCache(issueId).notifyObservers();
	}

	protected void performIssuesErrorOccurred(ConnectionError connectionError) {
		// Each registered listener receives the same error, in registration order.
		for (IssueManagerListener issueManagerListener : _issueManagerListeners) {
			issueManagerListener.onIssuesErrorOccurred(connectionError);
		}
	}

	protected void performLockUserInterface(boolean lock) {
		for (IssueManagerListener issueManagerListener : _issueManagerListeners) {
			issueManagerListener.onLockUserInterface(lock);
		}
	}

	@Override
	public void onMemoryUpdateIssue() {

	}

	//******************************************************************************************************************
    // Broadcast Receiver
    //******************************************************************************************************************

    /** Register all Broadcast Receiver. @see #registerConnectivityReceiver & @see #registerSDReceiver */
	private void registerBroadcastReceivers() {
        // Each receiver is registered only while its flag is clear, so repeated onStart calls do
        // not register it twice.
        if (!_registerSDCard) {
            registerSDReceiver();
        }
        if (!_registerConnectivity) {
            registerConnectivityReceiver();
        }
	}

    /** Unregister all Broadcast Receiver. @see #unregisterConnectivityReceiver & @see #unregisterSDCardReceiver */
    protected void unregisterBroadcastReceivers() {
        // Each unregister step checks its own flag and receiver, so this may run when nothing is
        // registered.
        unregisterSDCardReceiver();
        unregisterConnectivityReceiver();
	}

	//******************************************************************************************************************
    // Connectivity Broadcast Receiver
    //******************************************************************************************************************

   /**
    * Call when a shift on Connectivity has been detected.
    * @param isNetworkAvailable
    */
    protected void onConnectivityAvailable(boolean isNetworkAvailable) {
        // Network is not available
        if (!isNetworkAvailable) {
            // Only loss of network shows a dialog; regaining it does nothing here.
            performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.no_connection),
                    _context.getResources().getString(R.string.stitch_no_network__please_try_again), null);

        }
    }

	/** Register Connectivity event. */
    private void registerConnectivityReceiver() {
        if (!_registerConnectivity) {
            // The flag is set before registering; if registration throws IllegalArgumentException,
            // the exception is only logged and the flag stays set.
            _registerConnectivity = true;
            IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			try {
                // Register broadcast receiver
                _context.registerReceiver(_connectivityReceiver, networkFilter);
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgException", e.toString());
            }
        }
    }

	/** Unregister Connectivity event. */
    private void unregisterConnectivityReceiver() {
        // On success the receiver reference is dropped too, so flag and field return to the
        // unregistered state together. On IllegalArgumentException both are left as they were.
        if (_connectivityReceiver != null && _registerConnectivity == true) {
            try {
                // Unregister connectivity broadcast receiver
                _context.unregisterReceiver(_connectivityReceiver);
                _registerConnectivity = false;
                _connectivityReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgException", e.toString());
            }
        }
    }

	//******************************************************************************************************************
    // SD Card Broadcast Receiver
    //******************************************************************************************************************

	/**
	 * Call when a shift on SDCArd availability has been detected.
	 * @param isMediaMounted
	 */
	protected void onSDCardAvailable(boolean isMediaMounted) {
        // Media is not available
        if (!isMediaMounted) {
            // Shown only when storage is not mounted.
            performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getString(R.string.error),
                    _context.getString(android.R.string.no), null);
        }
    }

	/** Register SDCard event. */
    private void registerSDReceiver() {
        // Created lazily, and its onReceive ignores every broadcast; registration keeps it
        // subscribed to mount, unmount and eject events.
        if (_sdCardReceiver == null) {
            _sdCardReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }

        if (!_registerSDCard) {
            _registerSDCard = true;
            IntentFilter sdFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            sdFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            sdFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry a file URI as their data, so the filter needs the file scheme
            // to match them.
            sdFilter.addDataScheme("file");
			try {
                // Register broadcast receiver
                _context.registerReceiver(_sdCardReceiver, sdFilter);
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgException", e.toString());
            }
        }
    }
	/** Unregister SDCard event. */
    private void unregisterSDCardReceiver() {
        if ((_sdCardReceiver != null) && (_registerSDCard == true)) {
            try {
                // Unregister SD card broadcast receiver
                _context.unregisterReceiver(_sdCardReceiver);
                _registerSDCard = false;
                // Nulling the receiver means the next registerSDReceiver builds a new one.
                _sdCardReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgException", e.toString());
            }
        }
    }

    //******************************************************************************************************************
    // Cache Methods
    //******************************************************************************************************************

    @Override
    public void invalidateRequestCache() {
        _issueService.invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _issueService.invalidateQueriesCache();
    }

    @Override
    public void invalidateCaches() {
        // Clears both service caches; buy calls this after a successful purchase.
        invalidateRequestCache();
        invalidateQueriesCache();
    }

    @Override
	public void setReadDialogListener(KioskDialogListener readDialogListener) {
        // Uses the same setter that initialize calls, so the later call wins.
        setKioskDialogListener(readDialogListener);
	}

    //******************************************************************************************************************
    // Static Methods
    //******************************************************************************************************************

    /**
     * @see com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils
     */
    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo sourceInfo) {
        // Delegates to IssueKioskUtils; the Source overloads below are the ones performDownload
        // and internalRead reach.
        IssueKioskUtils.saveLastVersionNumber(context, issue, sourceInfo);
    }

    /**
     * @see com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils
     */
    public static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo sourceInfo) {
        // internalRead treats a result of -1 as never older than the current source version.
        return IssueKioskUtils.loadLastVersionNumber(context, issue, sourceInfo);
    }

    /**
     * @see com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils
     */
    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source source) {
        IssueKioskUtils.saveLastVersionNumber(context, issue, source);
    }

    /**
     * @see com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils
     */
    public static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source source) {
        return IssueKioskUtils.loadLastVersionNumber(context, issue, source);
    }

    //******************************************************************************************************************
    // Callback Methods
    //******************************************************************************************************************

	@Override
	public void retrieveIssueKiosk(@NonNull String issueId, final int flags, @NonNull final Callback<IssueKiosk> callback) {
		// The caller's flags drive the cache merge, while the service's resultFlags and error are
		// passed through unchanged. The issue is merged into the cache before the caller sees it.
		Callback<Issue> serviceCallback = new Callback<Issue>() {
			@Override
            public void callback(@Nullable Issue issue, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(issue, flags), resultFlags, error);
            }
		};
		_issueService.retrieveIssue(issueId, flags, serviceCallback);
    }

    @Nullable
    private List<IssueKiosk> transformAndBind(List<Issue> issueList, int flags) {
        // A null result stays null, so callers can tell no data from an empty list; otherwise
        // every issue goes through the cache merge.
        return issueList != null ? updateAndGetIssueKiosksFromCache(issueList, (flags | 0x200) > 0) : null;
    }

    @Nullable
    private IssueKiosk transformAndBind(Issue issue, int flags) {
        return issue != null ? updateAndGetIssueKioskFromCache(issue, (flags | 0x200) > 0) : null;
    }

    @Override
    public void retrieveIssueKioskList(@NonNull List<String> issueIds, final int flags, @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        _issueService.retrieveIssues(issueIds, flags, serviceCallback);
    }

    @Override
    public void retrieveIssueKioskListForTitle(@NonNull String titleId, final int flags, @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        _issueService.retrieveIssuesForTitle(titleId, flags, serviceCallback);
    }

    @Override
    public void retrieveIssueKioskListForTitle(@NonNull String titleId, final int flags, int limit, int offset, @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        _issueService.retrieveIssuesForTitle(titleId, flags, limit, offset, serviceCallback);
    }

    @Override
    public void retrieveIssueKioskListForCategory(@NonNull String categoryId, int flags, @NonNull final Callback<List<IssueKiosk>> callback) {
		// Delegates with -1 limit and offset and no field map; the wrapping callback passes
		// everything through unchanged.
		retrieveIssueKioskListForCategory(categoryId, flags, -1, -1, null, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        });
    }

    @Override
    public void retrieveIssueKioskListForCategory(@NonNull String categoryId, int flags, int limit, int offset, @Nullable Map<String, Object> fieldsMap, @NonNull final Callback<List<IssueKiosk>> callback) {
		// Builds the category query from the paging values and the optional field map, then uses
		// the query-based overload.
		IssueCategoryQuery.Builder queryBuilder = new IssueCategoryQuery.Builder(categoryId).setLimit(limit).setOffset(offset);
		queryBuilder.setIssueFieldsMap(fieldsMap);
		IssueCategoryQuery query = queryBuilder.build();
		retrieveIssueKioskListForCategory(flags, query, callback);
    }

	@Override
	public void retrieveIssueKioskListForCategory(final int flags, @NonNull IssueCategoryQuery query, @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
		// Like the other list retrieves, results reach the caller already merged into the issue
		// cache.
		_issueService.retrieveIssuesForCategory(flags, query, serviceCallback);
    }

    @Override
    public void retrieveIssueKioskListFromUserLibrary(final int flags, int limit, int offset,@Nullable Map<String, Object> fieldsMap , @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        // Paging and the optional field map go straight to the service; results are merged into
        // the cache before the callback.
        _issueService.retrieveIssuesFromUserLibrary(flags, limit, offset, fieldsMap, serviceCallback);
    }

    @Override
    public void retrieveIssueKioskListPurchased(final int flags, @Nullable Map<String, Object> fieldsMap , @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        // Unpaged purchased list; results are merged into the cache before the callback.
        _issueService.retrieveIssuesPurchased(flags, fieldsMap, serviceCallback);
    }

    @Override
    public void retrieveIssueKioskListPurchased(final int flags, int limit, int offset, @Nullable Map<String, Object> fieldsMap, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        // Filter and order may be null and are passed to the service as given.
        _issueService.retrieveIssuesPurchased(flags, limit, offset, fieldsMap, filter, order, serviceCallback);
    }
    @Override
    public void retrieveIssueKioskListWithSearchTerm(String searchTerms, final int flags, @Nullable Map<String,Object> parameters,  @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        // Search parameters may be null and are forwarded unchanged.
        _issueService.retrieveIssuesWithSearchTerm(searchTerms, flags, parameters, serviceCallback);
    }

    @Override
    public void retrieveIssueKioskListBySearchTerm(String searchTerm, final int flags, @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        // Same service call as retrieveIssueKioskListWithSearchTerm, with no extra parameters.
        _issueService.retrieveIssuesWithSearchTerm(searchTerm, flags, null, serviceCallback);
    }

    @Override
    public void retrieveLatestIssuesKioskForTitleIDs(@NonNull List<String> titleIds, int limit, int offset, @Nullable Date untilDate, boolean onlySubscribedTitles, int countByTitle,
             final int flags, @NonNull final Callback<List<IssueKiosk>> callback) {
        Callback<List<Issue>> serviceCallback = new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int resultFlags, @NonNull ConnectionError error) {
                callback.callback(transformAndBind(result, flags), resultFlags, error);
            }
        };
        // All title filters, paging and the date bound go to the service as given; results are
        // merged into the cache.
        _issueService.retrieveLatestIssuesForTitleIDs(titleIds, limit, offset, untilDate, onlySubscribedTitles, countByTitle, flags, serviceCallback);
    }

    @Override
    public void retrieveReadingHistory(int limit, int offset, int flags, @NonNull final Callback<List<ReadingHistoryEntry>> callback) {
        // Reading history entries are passed through as they arrive, with no cache involvement.
        Callback<List<ReadingHistoryEntry>> serviceCallback = new Callback<List<ReadingHistoryEntry>>() {
            @Override
            public void callback(@Nullable List<ReadingHistoryEntry> result, int flags, @NonNull ConnectionError error) {
                callback.callback(result, flags, error);
            }
        };
        _issueService.retrieveReadingHistory(limit, offset, flags, serviceCallback);
    }

    @Override
    public void deleteReadingHistoryEntries(@NonNull List<String> sourceIdList) {
        // Returns without a completion callback.
        _issueService.deleteReadingHistoryEntries(sourceIdList);
    }

    //******************************************************************************************************************
    // Listener
    //******************************************************************************************************************
    public interface OnReaderCalledListener {

        /**
         * Called when we call the reader.
         * @param context
         * @param createdIssue
         * @param sourceId
         * @param zaveId
         * @param absoluteFilePath
         * @param extras Optional extras map.
         */
		public void onReaderCalled(Activity context, IssueKiosk createdIssue, String sourceId, String zaveId, String absoluteFilePath, Map<String, Object> extras);
	}

    //******************************************************************************************************************
    // Inner Class
    //******************************************************************************************************************
    public static interface IssueManagerListener {
        /**
         * Receives true when a service request starts and false once its answer arrives or a
         * purchase ends.
         */
        void onLockUserInterface(boolean lock);

		/**
		 * Receives the source retrieval failure in read and download errors other than
		 * cancellation.
		 */
		void onIssuesErrorOccurred(ConnectionError connectionError);
	}

    public static interface OnDeletedListener {
        /**
         * Runs on the main thread after the files are deleted and the source flags are reset.
         */
        void onDeleted();
	}
}
