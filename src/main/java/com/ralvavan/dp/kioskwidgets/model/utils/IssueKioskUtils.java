package com.ralvavan.dp.kioskwidgets.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.log.IssueLogMapper;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveFileExplorerCache;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveInfo;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveMatcher;
import com.ralvavan.framework.event.LogEvent;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.service.image.UrlProviderInterface;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * {@link IssueKioskUtils} is class which encapsulates some utilities.
 */
public class IssueKioskUtils {
    public static float _deviceRatio = -1;
    public static Point _targetDeviceSize = null;
    public static int _targetSmallestWidthWithDP = -1;
    public static int _targetSmallestWidthWithDPCategory = -1;
	public static float _deviceDiagonalInches = -1;
    public static int[] _smallestWidthCategoryList = new int[]{320, 480, 600, 720};

    private static final String SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER = "issue_controller_last_issue_version_number";

    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_COMPLETED = 100;

    @NonNull
    public static String getZaveId(Issue issue, String sourceId){
        // Format is "_<issueId>_<sourceId>", e.g. issue "42" and source "7" give "_42_7"; the two
        // parse methods below depend on this leading underscore.
        return "_" + issue.getId() + "_" + sourceId;
    }

	/**
	 * Return the issue id associated to the zaveId aprameter.
	 *
	 * @param zaveId
	 * 		the zave id
	 * @return the issue id
	 */
	public static String getIssueIdFromZaveId(String zaveId) {
		try {
			if (!StringUtils.isNullOrEmpty(zaveId)) {
				// An issue id that itself holds an underscore would be cut short here, since only
				// the first two underscores are looked at.
				int firstUnderscoreIndex = zaveId.indexOf('_');
				if (firstUnderscoreIndex >= 0) {
					int secondUnderscoreIndex = zaveId.indexOf('_', firstUnderscoreIndex + 1);
					// With no second underscore, substring gets -1 and throws; the catch below
					// turns that into a null result.
					return zaveId.substring(firstUnderscoreIndex + 1, secondUnderscoreIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Return the sourceId of the zaveId parameter.
	 *
	 * @param zaveId
	 * 		the zave id ( '_issueId_sourceId' )
	 * @return the sourceId
	 */
	public static String getSourceIdFromZaveId(String zaveId) {
		try {
			if (!TextUtils.isEmpty(zaveId)){
				int firstUnderScoreIndex = zaveId.indexOf('_');
				if (firstUnderScoreIndex >= 0) {
					int secondUnderScoreIndex = zaveId.indexOf('_', firstUnderScoreIndex + 1);
					// With no second underscore the index is -1, so everything after the first
					// underscore is returned instead of null.
					return zaveId.substring(secondUnderScoreIndex + 1, zaveId.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the legacy file path when the check is requested and the legacy zave is downloaded,
	 * otherwise the path in the issues folder.
	 */
	@NonNull
	public static String getZavePath(@NonNull Context context, @NonNull IssueKiosk issue, @NonNull String sourceId, boolean checkDownload) {
		SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
		// Preview sources get a "-preview" suffix so their legacy file never clashes with the
		// content file of the same issue.
		String issueId = issue.getId() + (sourceKiosk.getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
		String legacyZavePath = KioskConstants.buildLegacyIssueFilePath(context, issueId);
		String issuesFolderPath = KioskConstants.getIssuesFolderPath(context, IssueKioskUtils.getZaveId(issue, sourceId));
		// The legacy path wins only when asked for and the legacy zave is downloaded; otherwise
		// the issues-folder path is returned even if nothing is there yet.
		if (checkDownload && ZaveDownloadManager.getInstance(context).isDownloaded(issueId, sourceKiosk.getDRM())) {
			return legacyZavePath;
		}
		return issuesFolderPath;
    }

	/**
	 * Get the best source to use
	 *
	 * @param context
	 *         Android {@link Context}
	 * @param issue
	 *        {@link IssueKiosk} which contains the sources
	 * @param sourceType
	 *        {@link com.ralvavan.dp.connection.model.SourceInfo.SourceType} wanted
	 *
	 * @return {@link SourceKiosk} found
	 */
	@Nullable
	public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issue, @NonNull SourceInfo.SourceType sourceType){
		Collection<SourceKiosk> sources = issue.getSourcesKiosk().values();
        // Sources whose ZaveInfo are equal replace each other here, so only the last of them can
        // be picked.
        Map<ZaveInfo, SourceKiosk> map = new HashMap<>();
        for (SourceKiosk source :sources){
            ZaveInfo zaveInfo = new ZaveInfo.Builder<>()
                        .setDensity(source.getScreenDensity())
                        .setDiagonal(source.getScreenDiagonal())
                        .setKind(source.getKind())
                        .setResolution(source.getResolution())
                        .setSize(source.getScreenSize())
                        .setSourceFormatType(source.getFormatType())
                        .setSourceType(source.getType())
                        .build();
            //Filter for streaming mode
            if (KioskKitController.FORCE_STREAMING){
                // In forced streaming mode only single-part content or preview sources are
                // candidates; all others are dropped before matching.
                if (zaveInfo.getKind() == SourceInfo.SourceKind.SINGLE_PART &&
                   (zaveInfo.getType() == SourceInfo.SourceType.CONTENT || zaveInfo.getType() == SourceInfo.SourceType.PREVIEW)){
                    map.put(zaveInfo,source);
                }
            }
            else{
                map.put(zaveInfo, source);
            }
        }

        ZaveMatcher<ZaveInfo> zaveMatcher = new ZaveMatcher<>();
        ZaveInfo bestZaveInfo = zaveMatcher.getBestZaveInfo(context, map.keySet(),  sourceType,
				SourceInfo.SourceFormatType.UNKNOW);

        // Null when no source survived the filter or the matcher finds no match.
        return map.get(bestZaveInfo);
    }

	/**
	 * Get the state of the issue
	 *
	 * @param context
	 *          Android {@link Context}
	 * @param issue
	 *          {@link Issue}
	 * @param source
	 *          The best source according to the context
	 * @return String of the state
	 * @see Context
	 */
	public static String getIssueState(@NonNull Context context, @NonNull Issue issue, SourceKiosk source) {
		if (issue.isAcquired()) {
			// source must not be null for an acquired issue, or this throws.
			if (source.isReadable()) {
				return context.getResources().getString(R.string.read);
			}
			return context.getResources().getString(R.string.download);
		} else {
			// Issues not yet acquired show their price instead of an action label.
			return issue.getPrice();
		}
	}

    /**
     * @param source {@link SourceKiosk}
     *
     * @return true if issue is downloading
     */
    public static boolean isDownloading(SourceKiosk source) {
        return source != null && source.isDownloading();
    }


    /**
     * @param source {@link SourceKiosk}
     *
     * @return true if issue is downloaded
     */
    public static boolean isDownloaded(SourceKiosk source) {
        // Unlike isDownloading, a null source throws here.
        return !source.isDownloading() && source.isReadable() && source.getGlobalDownloadProgress() == DOWNLOAD_COMPLETED;
    }

    /**
     * @param source {@link SourceKiosk}
     *
     * @return true if issue is downloadable
     */
    public static boolean isDownloadable(SourceKiosk source) {
        // True when idle and unreadable, or idle and readable but below 100% global progress (e.g.
        // only the first part is done).
        return !source.isDownloading() && !source.isReadable() || !source.isDownloading() && source.isReadable()
               && source.getGlobalDownloadProgress() < DOWNLOAD_COMPLETED;
    }

	public static CoverUrl getIssuePreviewUrlsCachedAndNotCached(@NonNull final Context context, @NonNull String coverId, @NonNull Point imageSize, @NonNull Kyashu.ScaleType scaleType) {
		ImageServiceInterface imageServiceInterface = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
		return imageServiceInterface.getUrlProvider().setId(coverId).setSize(imageSize).setScaleType(scaleType).getCoverUrl();
	}

	public static CoverUrl getIssuePreviewUrlsCachedAndNotCached(@NonNull final Context context, @NonNull String coverId, @NonNull Point imageSize) {
		return getIssuePreviewUrlsCachedAndNotCached(context, coverId, imageSize, Kyashu.ScaleType.FILL);
	}

	/**
	 * Gets the cover url of the issue for the best source find.
	 *
	 * @param context
	 *              Android {@link Context}
	 * @param issue
	 *              {@link Issue}
	 * @param imageSize
	 *              {@link Point}
	 * @return
	 *             The cached and not cached cover urls
	 */
	@NonNull
	public static CoverUrl getCoverURLFromBestSource(@NonNull final Context context, @NonNull final IssueKiosk issue, @NonNull Point imageSize) {
		return getCoverURLFromBestSource(context, issue, imageSize, true);
	}

	/**
	 * Gets the cover url of the issue for the best source find.
	 *
	 * @param context
	 *              Android {@link Context}
	 * @param issue
	 *              {@link Issue}
	 * @param imageSize
	 *              {@link Point}
	 * @param forceRefresh
	 *              {@link Boolean}
	 * @return
	 *             The cached and not cached cover urls
	 */
	@NonNull
	public static CoverUrl getCoverURLFromBestSource(@NonNull final Context context, @NonNull final IssueKiosk issue, @NonNull Point imageSize, boolean forceRefresh) {
		List<String> coverIds = getCoverIdentifierFromBestSource(context, issue);
		ImageServiceInterface imageServiceInterface = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
		UrlProviderInterface urlProviderInterface =
				imageServiceInterface.getUrlProvider()
						.setSize(imageSize)
						.setScaleType(Kyashu.ScaleType.FILL)
						.setIds(coverIds)
						.setVersion(issue.getVersion());
		return new CoverUrl(urlProviderInterface.getCacheImageUrl(), urlProviderInterface.getImageUrl(forceRefresh));
	}

	/**
	 * Gets the cover identifier of the issue for the best source find.
	 *
	 * @param context
	 *              Android {@link Context}
	 * @param issue
	 *              {@link Issue}
	 * @return a not null list of the issue's identifiers
	 */
	public static List<String> getCoverIdentifierFromBestSource(@NonNull final Context context, @NonNull final IssueKiosk issue) {
		return getCoverIdentifierFromBestSource(context, issue, false);
	}

	/**
	 * Gets the cover identifier of the issue for the best source find.
	 *
	 * @param context
	 *              Android {@link Context}
	 * @param issue
	 *              {@link Issue}
	 * @param forceLiveService
	 *              not used
	 * @return a not null list of the issue's identifiers
	 */
	public static List<String> getCoverIdentifierFromBestSource(@NonNull final Context context, @NonNull final IssueKiosk issue, boolean forceLiveService) {
		return issue.getCoverIdList();
	}

	/**
	 * Method which sets the download and readable state of the issue's sources.
	 *
	 * @param context
	 *              Android {@link Context}
	 * @param issue
	 *              {@link Issue}
	 */
	public static void bindIssue(Context context, @Nullable IssueKiosk issue) {
		if (issue != null) {
			// Marked unbound while the source flags are reset, so observers can tell the state is
			// being rebuilt.
			issue.setBinded(false);
			// Migration runs first so the checks below see files at their current location.
			migrateBestSource(context, issue);

			Map<String, SourceKiosk> sources = issue.getSourcesKiosk();
			Iterator sourcesIt = sources.entrySet().iterator();
			while (sourcesIt.hasNext()) {
				Map.Entry sourcePair = (Map.Entry) sourcesIt.next();
				SourceKiosk source = (SourceKiosk) sourcePair.getValue();
				String zaveId = getZaveId(issue, source.getId());

				// Every flag is reset first so each source's state comes only from the checks that
				// follow, not from an earlier bind.
				source.setDownloadStarted(false);
				source.setDownloading(false);
				source.setDownloaded(false);
				source.setDownloadCancelling(false);
				source.setGlobalDownloadProgress(DOWNLOAD_START);
				source.setFirstPartDownloadProgress(DOWNLOAD_START);
				source.setReadable(false);

				// A finished first part is enough to read, before the whole zave is down.
				if (ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(zaveId)) {
					source.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
					source.setReadable(true);
				}

				if (ZaveDownloadManager.getInstance(context).isDownloaded(zaveId, source.getDRM())) {
					source.setDownloaded(true);
					source.setReadable(true);
					source.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
				}

				// Issues whose name holds "streamable", in any case, are treated as downloaded and
				// readable without any file check.
				if (issue.getName().toLowerCase().contains("streamable")) {
					source.setDownloaded(true);
					source.setReadable(true);
				}

				// A running task overrides the flags above: the source is shown as downloading
				// with that task's progress.
				if (ZaveDownloadManager.getInstance(context).getTaskFromZaveId(zaveId) != null) {
					source.setDownloadStarted(true);
					source.setDownloading(true);
					source.setDownloadCancelling(false);

					int globalDownload = ZaveDownloadManager.getInstance(context).getGlobalProgress(zaveId);
					// -1 from the manager means no progress is known; it is shown as 0.
					if (globalDownload == -1) {
						globalDownload = DOWNLOAD_START;
					}
					source.setGlobalDownloadProgress(globalDownload);

					int firstPartDownload = ZaveDownloadManager.getInstance(context).getFirstPartProgress(zaveId);
					if (firstPartDownload == -1) {
						firstPartDownload = DOWNLOAD_START;
					}
					source.setFirstPartDownloadProgress(firstPartDownload);
				}
			}

			// Legacy files are only looked at when no progress was recorded, so a running or
			// finished new-style download is left as is.
			if (IssueManagerImpl.CHECK_LEGACY_FOLDER) {
				SourceKiosk content = issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);
				SourceKiosk preview = issue.getSourceKiosk(SourceInfo.SourceType.PREVIEW);

				if (content != null && content.getGlobalDownloadProgress() == DOWNLOAD_START &&
				        ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId(),
				                KioskConstants.buildLegacyIssueFilePath(context, issue.getId()), content.getDRM())) {
					content.setDownloaded(true);
					content.setReadable(true);
					content.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
					content.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
				}
				if (preview != null && preview.getGlobalDownloadProgress() == DOWNLOAD_START &&
				        ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId() + "-preview",
				                KioskConstants.buildLegacyIssueFilePath(context, issue.getId() + "-preview"),
				                preview.getDRM())) {
					preview.setDownloaded(true);
					preview.setReadable(true);
					preview.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
					preview.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
				}

			}

			// Set only after every source is rebuilt; with a null issue nothing happens.
			issue.setBinded(true);
		}
	}

	/**
	 * Runs on the calling thread and blocks until the migration gives its first result, so it must
	 * not be called on the UI thread.
	 */
	private static void migrateBestSource(Context context, @NonNull IssueKiosk issue) {
		SourceKiosk content = IssueKioskUtils.getBestSource(context,
				issue,
				SourceInfo.SourceType.CONTENT);
		if (content != null) {
			String zaveId = getZaveId(issue, content.getId());
			File file = new File(ZaveDownloadManager.getInstance(context).getFinalDestPath(zaveId));
			String zaveFolderPath = file.getParent();
			ZaveFileExplorerCache.INSTANCE.getZaveFileExplorer(zaveFolderPath, content.getDRM())
					.migratePreviousSource(zaveId)
					.blockingFirst();
		}
	}

	/**
	 * Binds the issue in the background.
	 *
	 * @param context
	 *              Android {@link Context}
	 * @param issue
	 *              {@link Issue}
	 */
	public static void asyncBindIssue(final Context context, @Nullable IssueKiosk issue) {
		if (issue != null) {
			asyncBindIssue(context, Arrays.asList(issue));
		}
	}

	/**
	 * Binds the issues in the background and notifies the observers of each bound issue.
	 *
	 * @param context
	 * 		Android {@link Context}
	 * @param issueList
	 * 		{@link IssueKiosk} list to bind
	 */
	public static void asyncBindIssue(final Context context, @Nullable final List<IssueKiosk> issueList) {
		if ((issueList == null) || issueList.isEmpty()) {
			return;
		}

		// Copied so later changes to the caller's list don't affect the background loop.
		final List<IssueKiosk> issues = new ArrayList<>(issueList);

		new AsyncTask<Void, IssueKiosk, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IssueKiosk kiosk : issues) {
					bindIssue(context, kiosk);
					// Each issue is handed to the UI thread as soon as it is bound, so observers
					// are notified one by one rather than at the end.
					publishProgress(kiosk);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				LogEvent log = new LogEvent.LogEventBuilder(LogEvent.INFO)
						.addTags("data", "bindIssue")
						.message("IssueKioskUtils.asyncBindIssue")
						.processData(new Callable<String>() {
							@Override
							public String call() throws Exception {
								// The JSON is built by the log event's callable rather than here.
								return IssueLogMapper.transformToJson(issues);
							}
						})
						.build();
				log.post();
			}

			@Override
			protected void onProgressUpdate(IssueKiosk... values) {
				super.onProgressUpdate(values);
				// publishProgress is always called with one issue, so only the first value is
				// used.
				values[0].notifyObservers();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Save the last version number of an issue.
     *
     * @param context {@link Context}
     * @param issue {@link Issue}
     * @param source {@link SourceInfo}
     */
    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo source) {
        // Versions are keyed by zave id, so each issue and source pair keeps its own value.
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();
    }

    /**
     * Load the last version number of an issue
     *
     * @param context {@link Context}
     * @param issue {@link Issue}
     * @param source {@link SourceInfo}
     */
    public static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo source) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);

        // -1 means no version was ever saved for this issue and source.
        return sharedPref.getInt(getZaveId(issue, source.getId()), -1);
    }


    /**
     * Save the last version number of an issue.
     *
     * @param context {@link Context}
     * @param issue {@link Issue}
     * @param source {@link Source}
     */
    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source source) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();
    }

    /**
     * Load the last version number of an issue
     *
     * @param context {@link Context}
     * @param issue {@link Issue}
     * @param source {@link Source}
     */
    public static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source source) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);

        // Same store and keys as the SourceInfo overload, so both overloads read and write the
        // same values.
        return sharedPref.getInt(getZaveId(issue, source.getId()), -1);
    }
}
