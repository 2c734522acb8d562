/*
 * Loads a user's purchased issues page by page and splits them into a downloaded list and a
 * library list for a listener. getNextPage either loads the next page or, when the device has just
 * come back online, replays every earlier page through getAllPreviousPages. loadList fetches
 * acquired downloaded issues or one page of purchased issues at the current _offset.
 * paginateResult stores that page in _paginatedItemList, rebuilds the output from every stored
 * page, advances _offset and either requests again or notifies. _ratio, set by getTitle, shapes
 * the cells built afterwards, and getAllTitles returns titles sorted by name.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.comparator.TitleComparator;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LibraryControllerImpl implements LibraryControllerInterface {

	protected static final boolean DEBUG = true;

	protected Context _context;
	protected IssueManagerInterface _issueManager;
	protected TitleManagerInterface _titleManager;
	protected ReadingHistoryService _readingHistoryService;
	/**
	 * One entry per requested page, in request order; each response rebuilds the whole output from
	 * every entry, and a replay reuses their limits. A CopyOnWriteArrayList lets entries be added
	 * while the list is being iterated.
	 */
	protected List<PaginatedItem> _paginatedItemList;

	/**
	 * Offset of the next page to request; paginateResult moves it forward by the page limit and
	 * getAllPreviousPages resets it to 0.
	 */
	protected int _offset;
	/**
	 * Cell ratio taken from the title metadata in getTitle; it is applied only when positive, so
	 * pages built before getTitle answers use the builder's default.
	 */
	protected float _ratio;

	/**
	 * Starts true so the first call loads normally; a call made offline sets it false, and the
	 * next call made online replays all stored pages.
	 */
	protected boolean _wasConnected = true;
	// if cache return nothing (use in case of error) , set pause to true to
	// discard all cache response;
	boolean _pauseLoading = false;

	private PurchasedIssueFilter _purchasedIssueFilter;
	private PurchasedIssueOrder _purchasedIssueOrder;

	private DownloadedIssuesController _downloadedIssuesController;

	public LibraryControllerImpl(Context context) {
		_context = context;
		_issueManager = NextGen.getInstance().getKioskKitManagerFactory().getIssueManager();
		_titleManager = NextGen.getInstance().getKioskKitManagerFactory().getTitleManager();
		_readingHistoryService = NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService();
		_purchasedIssueFilter = new PurchasedIssueFilter();
		_purchasedIssueOrder = new PurchasedIssueOrder(PurchasedIssueOrder.PurchasedColumnOrderEnum.publicationDate, false);
		_paginatedItemList = new CopyOnWriteArrayList<PaginatedItem>();
		_downloadedIssuesController = new DownloadedIssuesController();
	}

	/***********************************************************
	 * Titles
	 ***********************************************************/

	@Override
	public void getTitle(final String titleBundleId, final LibraryTitleListener listener) {
		_titleManager.retrieveTitleByBundleID(titleBundleId, 259, new Callback<Title>() {
			@Override
			public void callback(@Nullable Title title, int requestedFlag, @NonNull ConnectionError error) {
				// Nothing happens without a listener; a null title still resets the ratio,
				// computed from an empty metadata map.
				if (listener != null) {
					HashMap<String, Object> meta =  new HashMap<>();
					if (title != null) {
						meta = title.getMetaDatas();
					}
					_ratio = StoreKitViewUtil.getRatioDimensions(meta);
					logDebug(">>> onTitleGot :" + ((title != null) ? title.getName() : "null"));
					listener.onTitleGot(title, error);
				}
			}
		});
	}

	/***********************************************************
	 * Pagination
	 ***********************************************************/

	@Override
	public void getNextPage(final List<String> titleIdList, final int limit, final PaginatedListener listener) {

		// Example: an offline call leaves _wasConnected false; if the next call finds a
		// connection, it replays all earlier pages instead of loading one more.
		boolean isConnected = Internet.checkInternetConnection(_context);

		if (!_wasConnected && isConnected) {
			// If was offline and connection available : get all previous pages.
			getAllPreviousPages(titleIdList, limit, listener);

		} else {
			loadList(titleIdList, 259, limit, listener);
		}

		_wasConnected = isConnected;
	}

	@Override
	public void getAllPreviousPages(final List<String> titleIdList, final int limit, final PaginatedListener listener) {

		logDebug("----------- Start requesting all previous pages -----------");

		if (listener != null) {
			// stop auto pagination until we finish.
			listener.onMoreToLoadChanged(false);
		}
		// The replay starts again from the first page, and each replayed response moves the offset
		// forward as it comes in.
		_offset = 0;

		if (!_paginatedItemList.isEmpty()) {
			// Copy limits
			List<Integer> limits = new ArrayList<Integer>();
			// The stored limits are copied before the replay starts, so pages added while it runs
			// are not replayed.
			for (PaginatedItem item : _paginatedItemList) {
				limits.add(item.limit);
			}

			// Iterator
			final Iterator<Integer> limitIterator = limits.iterator();

			// Loads one stored page per run; the inner listener calls run again after each answer,
			// so the requests go out one after another rather than all at once.
			final Runnable r = new Runnable() {

				@Override
				public void run() {
					if (limitIterator.hasNext()) {
						loadList(titleIdList, 259, limitIterator.next(), new PaginatedListener() {

							private boolean more = false;

							@Override
							public void onIssueListGot(List<StoreKitItem> myBooksList, List<StoreKitItem> issueList, int flags, ConnectionError error) {
								if (listener != null) {
									// Intermediate answers are not forwarded; only the last one
									// reaches the caller, and it already holds every page because
									// paginateResult rebuilds from all stored entries.
									if (more && limitIterator.hasNext()) {
										run();
									} else {
										logDebug(" ====> End requesting, notify listener: more=" + more + "  Library list =" + issueList.size() + " My books List =" + myBooksList.size());
										listener.onIssueListGot(myBooksList, issueList, flags, error);
										if (ConnectionError.isSuccess(error)) {
											listener.onMoreToLoadChanged(more);
										}
									}
								}
							}

							@Override
							public void onMoreToLoadChanged(boolean more) {
								// paginateResult reports this before the list, and only on
								// success, so after a failed page it stays false and the chain
								// stops there.
								this.more = more;
							}
						});
					}
				}
			};
			r.run();

		} else {
			// paginated list is empty -> first load ever. we can use the non-recursive mechanism.
			logDebug("List is empty (?) start from beginning");
			// Nothing stored means no earlier page to replay, so a single normal load is enough.
			loadList(titleIdList, 259, limit, listener);
		}
	}


	/***********************************************************
	 * Implementation
	 ***********************************************************/

	private void paginateResult(final List<String> titleIdList, @Nullable List<IssueKiosk> issues, int flags, int xFlags, int limit, int offset, @NonNull ConnectionError error, final PaginatedListener listener) {

		List<StoreKitItem> myBooksList = new ArrayList<StoreKitItem>();
		// Null and empty responses are treated alike, and an empty cache response pauses the
		// offset from moving forward.
		final boolean listIsNotEmpty = (issues != null && !issues.isEmpty());

		// xFlags bits: 1 = cache response, 2 = webservice response, 0x20000 = more to load
		boolean isRefresh = ((xFlags & 2) > 0 && ConnectionError.isSuccess(error));
		boolean isRemote = (xFlags & 2) > 0;

		// Logs
    	if (isRemote) {
    		ConnectionError.isSuccess(error);
    	}
		boolean isCache = ((xFlags & 1) > 0);

		StringBuilder sb = new StringBuilder((!ConnectionError.isSuccess(error)?"Error ":"") +"From " + (isCache?"Cache":"Webservice"));

		// Cache
		if (isCache) {
			// Example: a cache hit with 5 issues forces the more-to-load bit on and allows loading
			// to continue; an empty cache hit clears the bit and pauses loading until a successful
			// webservice answer.
			if (listIsNotEmpty) {
				_pauseLoading = false;
				xFlags = xFlags | 0x20000;
				sb.append(" not empty ");
			} else {
				_pauseLoading = true;
				xFlags = xFlags & ~0x20000;
				sb.append(" is empty ");
			}
		}

		// successful refresh : resume loading.
		if (((xFlags & 2) > 0 && ConnectionError.isSuccess(error))){
			_pauseLoading = false;
		}

		sb.append(" moreToLoad=" + ((xFlags & 0x20000) > 0));

		// The page key is built from offset and limit, so offset 20 with limit 20 gives
		// "page_20_20", and asking for the same page again matches the stored entry.
		PaginatedItem newItem = new PaginatedItem(limit, offset, issues);
		// An existing page is replaced only by a successful webservice answer; any other answer
		// for a known page leaves it unchanged and adds nothing.
		boolean isItemRefreshed = refreshPaginatedList(newItem, isRefresh);

		if (isItemRefreshed) {
			sb.append((isRefresh?" item refreshed ! ":" item no change "));
		}

		if (!isItemRefreshed) {
			sb.append(" item added");
			_paginatedItemList.add(newItem);
		}

		List<StoreKitItem> libraryList = new ArrayList<StoreKitItem>();
		StoreKitCellViewDTOBuilder storeKitCellViewDTOBuilder = new StoreKitCellViewDTOBuilder(_context);
		if (_ratio > 0) {
			storeKitCellViewDTOBuilder.setRatio(_ratio);
		}

		// Compile items by iterating throw the paginated item list.
		for (PaginatedItem item : _paginatedItemList) {

			List<IssueKiosk> issueList = item.issueList;

			for (IssueKiosk issueKiosk : issueList) {

				IssueCellViewDTO viewDTO = storeKitCellViewDTOBuilder.buildIssueDTO(issueKiosk);

				NextGenItem nextGenItem = new NextGenItem(viewDTO.getId(), viewDTO, 52);
				SourceKiosk bestSource = IssueKioskUtils.getBestSource(_context, issueKiosk, SourceInfo.SourceType.CONTENT);
				// With the "acquired" filter every issue goes to the library list; otherwise an
				// issue whose best content source is downloaded goes to the downloaded list,
				// checked with contains before it is added.
				if (KioskParams.getLibraryFilter(_context).equals("acquired")){
					libraryList.add(nextGenItem);
				} else {
					if (bestSource != null && bestSource.isDownloaded()) {
						if (!myBooksList.contains(nextGenItem))
							myBooksList.add(nextGenItem);
					} else {
						libraryList.add(nextGenItem);
					}
				}
			}

		}

		// Calculate next offset status.
		boolean moreToLoad = ((xFlags & 0x20000) > 0);

		// Increment memorized offset (if another page than next to load is requested, for ex.)
		if (moreToLoad && !_pauseLoading && ConnectionError.isSuccess(error) && _offset < offset + limit) {
			// Example: limit 20, requested offset 20, _offset 20 gives 20 < 40, so _offset becomes
			// 40; if that page is answered again, 40 < 40 fails and the offset is not moved a
			// second time.
			_offset += limit;
		}


		sb.append(" offset="+ offset);
		sb.append(" limit="+ limit);

		logDebug(sb.toString());

		// Check if more to load & if results are filled at the max
		if (moreToLoad && !_pauseLoading && (issues != null && issues.size() < limit)) {
			sb.append("\\n").append(" !! LESS ITEM Received. REQUEST AGAIN");
			// -> Request again :

				loadList(titleIdList, flags, limit, listener);

		} else {

			if (listener != null) {
				// The more-to-load flag is sent before the list, and only on success; the replay
				// in getAllPreviousPages relies on this order.
				if (ConnectionError.isSuccess(error)) {
					listener.onMoreToLoadChanged(moreToLoad);
				}
				listener.onIssueListGot(myBooksList, libraryList, xFlags, error);
			}

		}
	}

	/**
	 * Load list
	 *
	 * @param titleIdList
	 * @param inputFlags
	 * @param inputLimit
	 * @param listener
	 */
	private void loadList(final List<String> titleIdList, final int inputFlags, final int inputLimit, final PaginatedListener listener) {
		// The title ids are added to the shared filter on every call, and the same filter is then
		// sent with the purchased-issue request.
		_purchasedIssueFilter.addTitleIdList(titleIdList);

		// The offset is captured when the request is made, so paginateResult stores the page under
		// the offset it was asked for even if _offset changes meanwhile.
		final int inputOffset = _offset;

		if (KioskParams.getLibraryFilter(NextGen.getInstance().getApplicationContext()).equals("downloaded")) {
			new DownloadedIssuesController().retrieveDownloadedIssues(new Callback<List<IssueKiosk>>() {
				@Override
				public void callback(@Nullable List<IssueKiosk> issues, int flags, @NonNull ConnectionError error) {
					List<IssueKiosk> issueKiosks = new ArrayList<>();
					// With title filtering, only the first id in the list is compared, and a null
					// or empty id list keeps no issue.
					if(KioskParams.isFilterByTitle(_context)) {
						for (IssueKiosk issue : issues) {
							if (issue.isAcquired() && titleIdList != null && titleIdList.size() > 0
								&& doesBelongsToSameTitle(titleIdList.get(0), issue)) {
								issueKiosks.add(issue);
							}
						}
					} else {
						for (IssueKiosk issue : issues) {
							if (issue.isAcquired()) {
								issueKiosks.add(issue);
							}
						}
					}

					// Downloaded issues come in one block stored as offset -1 and limit -1, so
					// every such load matches the same page key "page_-1_-1".
					paginateResult(titleIdList, issueKiosks, 259, flags, -1, -1, error, listener);
				}
			});
		} else {
			_issueManager.retrieveIssueKioskListPurchased(inputFlags, inputLimit, inputOffset, null, _purchasedIssueFilter, _purchasedIssueOrder, new Callback<List<IssueKiosk>>() {
				@Override
				public void callback(@Nullable List<IssueKiosk> issues, int flags, @NonNull ConnectionError error) {
					paginateResult(titleIdList, issues, inputFlags, flags, inputLimit, inputOffset, error, listener);
				}
			});
		}
	}

	private boolean doesBelongsToSameTitle(String titleId, Issue issue) {
		return titleId.equals(issue.getTitleBundleId());
	}

	/*
	Returns true if the an item is already in list and was replace by the new Paginated Item.
	Note : A change will not occur if isRefresh = false.
	 */
	private boolean refreshPaginatedList(PaginatedItem newItem, boolean isRefresh) {
		// Pages are matched by key only; the first match is the one used, and the returned value
		// tells paginateResult not to add the new item.
		if (_paginatedItemList != null) {
			for (PaginatedItem item : _paginatedItemList) {
				if (newItem.pageId.equals(item.pageId)) {
					if (isRefresh)
						item.issueList = newItem.issueList;
					return true;
				}
			}
		}
		return false;
	}

	private void logDebug(String message) {
		if (DEBUG) {
			Log.d("LibraryController", message);
		}
	}

	@Override
	public void getAllTitles(final com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface.TitleControllerListener listener) {
		if (KioskParams.getLibraryFilter(NextGen.getInstance().getApplicationContext()).equals("downloaded")) {
			_downloadedIssuesController.retrieveTitlesFromDownloadedIssues(new Callback<List<Title>>() {
				@Override
				public void callback(@Nullable List<Title> responseObjects, int flags, @NonNull ConnectionError error) {
					sortAndNotify(responseObjects, flags, error, listener);
				}
			});
		} else {
			_titleManager.retrieveTitlesWithPurchases(259, -1, -1, new Callback<List<Title>>() {
				@Override
				public void callback(@Nullable List<Title> responseObjects, int flags, @NonNull ConnectionError error) {
					sortAndNotify(responseObjects, flags, error, listener);
				}
			});
		}

	}

	private void sortAndNotify(List<Title> titles, int flags, @NonNull ConnectionError error, final com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface.TitleControllerListener listener) {
		if (listener != null) {
			// Only non-empty lists are sorted by name; null or empty lists go to the listener as
			// they are.
			if (titles != null && !titles.isEmpty()) {
				Collections.sort(titles, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
			}
			listener.onAllTitlesGot(titles, flags, error);
		}
	}

	/***********************************************************
	 * Reading History Ids
	 ***********************************************************/

	@Override
	public void getReadingHistoryIds(ReadingHistoryService.OnHistoryIdsRetrieveListener listener) {
		_readingHistoryService.getReadingHistoryIds(listener);
	}

	/**
	 * Holds one requested page, with its own copy of the issues so that a refresh can swap the
	 * list without touching the caller's list.
	 */
	private class PaginatedItem {

		int limit;
		int offset;
		String pageId;
		CopyOnWriteArrayList<IssueKiosk> issueList;

		public PaginatedItem (int limit, int offset, List<IssueKiosk> issues) {
			// The key combines offset and limit, so two requests at the same offset but with
			// different limits are stored as separate pages.
			this.pageId = "page_" + String.valueOf(offset) + "_" + String.valueOf(limit);
			this.limit = limit;
			this.offset = offset;
			if (issues != null) {
				this.issueList = new CopyOnWriteArrayList<IssueKiosk>(issues);
			} else {
				this.issueList = new CopyOnWriteArrayList<IssueKiosk>();
			}
		}
	}
}
