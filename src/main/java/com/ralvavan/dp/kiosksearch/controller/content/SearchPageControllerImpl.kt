/*
 * Fetches search hits for one issue page by page and gathers them into one ordered list of
 * displayable items for a results view. Before the first query, the issue is looked up once to get
 * its metadata and cover ratio for the header. Later calls reuse that issue. Each response is
 * stored under an index derived from its offset: index 0 holds the header, 1 the result counter,
 * and 2 onward one page of hits each. _pageStartOffset tracks the next offset to request,
 * resetPageStartOffset starts a new search, and getAllPages chains page requests until a target
 * offset is covered.
 */
package com.ralvavan.dp.kiosksearch.controller.content

import android.content.Context

import com.android.volley.VolleyError
import com.ralvavan.dp.connection.callback.Callback
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery
import com.ralvavan.dp.connection.model.search.SearchPagesResponse
import com.ralvavan.dp.kioskkit.model.Title
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchCounterItem
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchHeaderItem
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchLimitReachItem
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchPageItem
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface
import com.ralvavan.kiosk.R
import com.ralvavan.storekit.StoreKit
import com.ralvavan.storekit.util.StoreKitViewUtil
import com.ralvavan.utils.service.error.ConnectionError

/**
 * All fields below are shared between the request path and the asynchronous callbacks that fill
 * them.
 */
class SearchPageControllerImpl(val _context: Context) : SearchPageControllerInterface {

    private val _issuePresentation: IssuePresentationInterface

    private val _searchService: SearchServiceInterface

    /**
     * Offset sent with the next page request; it advances by the request limit after each page
     * that returns hits.
     */
    private var _pageStartOffset: Int

    /**
     * Item lists keyed by slot index; its values, in order, form the flat list handed to
     * listeners.
     */
    private val _pageItems: PaginatedSparseArray

    private var _currentRatio: Float = 0f

    /**
     * Cached issue and its cover ratio, both filled by the issue lookup in nextSearchPages and
     * copied into the header item.
     */
    private var _currentIssueKiosk: IssueKiosk? = null

    init {
        val kioskKitServiceFactory = StoreKit.getInstance().getKioskKitServiceFactory()
        _searchService = kioskKitServiceFactory.getSearchService()

        val kioskKitPresentationFactory = StoreKit.getInstance().getKioskKitPresentationFactory()
        _issuePresentation = kioskKitPresentationFactory.issuePresentation

        _pageStartOffset = 0
        // Positions 0 and 1 are reserved for the "Header" and the "result number"
        _pageItems = PaginatedSparseArray()
    }

    /**
     * Clears all four pieces of state together, so the next nextSearchPages call asks for offset
     * 0, rebuilds the header and counter, and looks the issue up again.
     */
    override fun resetPageStartOffset() {
        _pageStartOffset = 0
        _pageItems.clear()
        _currentIssueKiosk = null
        _currentRatio = 0f
    }

    override fun nextSearchPages(
        query: String,
        issueId: String,
        bestZaveId: String,
        bestReaderId: String,
        limit: Int,
        listener: SearchPageControllerInterface.SearchPageListener
    ) {
        // Captured before the asynchronous call so the callback knows which page it answers, even
        // if _pageStartOffset moves in the meantime.
        val offset = _pageStartOffset
        // TODO: do better pages query for first pages
        val pageQuery = SearchPageQuery.Builder()
            .setSearchRequest(query)
            .setLimit(limit)
            .setOffset(offset)
            .setIssueId(issueId)
            .setZaveId(bestZaveId)
            .setReaderId(bestReaderId)
            .setNumCharsLine(_context.resources.getInteger(R.integer.search_page_lines_num_chars))
            .build()

        val searchPageRunnable = Runnable {
            // 259 is the loader id of the search pages request
            _searchService.searchPages(259, pageQuery, object : Callback<SearchPagesResponse> {
                override fun callback(response: SearchPagesResponse?, code: Int, error: ConnectionError) {
                    // An HTTP 400 is treated as the search limit being reached. The limit item
                    // goes at the next free index unless lastValueEquals reports it as the last
                    // entry, so repeated calls don't stack it, and moreToLoad is always false.
                    if (handleLimitError(error)) {
                        // If error is that the limit has been reached (error 400)
                        // then add a displayable item to notify the view
                        val limitItems = listOf<DisplayableItem>(SearchLimitReachItem())

                        if (!_pageItems.lastValueEquals(limitItems)) {
                            _pageItems.put(_pageItems.size(), limitItems)
                        }

                        listener.onSearchPagesRetrieved(_pageItems.values().toMutableList(), false, offset, error)
                    } else {
                        var moreToLoad = false
                        if (response != null) {
                            // Add the search result item (position 0) and counter item (position 1), then retrieved hits
                            val hits = response.hits
                            // Header and counter are built only on the first successful response
                            // after a reset, using the total from that response.
                            if (_pageItems.isEmpty()) {
                                // Add the search result item at position 0
                                val searchResultItem = SearchHeaderItem()
                                searchResultItem.setIssueKiosk(_currentIssueKiosk)
                                searchResultItem.ratio = _currentRatio
                                _pageItems.put(0, listOf<DisplayableItem>(searchResultItem))

                                // Add the counter item at position 1
                                val searchCounterItem = SearchCounterItem(response.total, query, R.plurals.search_pages_results)
                                _pageItems.put(1, listOf<DisplayableItem>(searchCounterItem))
                            }

                            // Add answer hits if any
                            if (hits != null) {
                                // Advances only when this page is at or beyond the current cursor,
                                // so a reply for an earlier offset leaves the cursor where it is.
                                if (_pageStartOffset <= offset) {
                                    _pageStartOffset += limit
                                }

                                // Positions 0 and 1 are reserved for result item and counter.
                                // They are populated at the first call of method
                                val position = offset / limit + 2

                                // Add result items at the correct position in dataset,
                                // even if hits size may be smaller than limit (during last page search)
                                val displayableHits = hits.map { hit -> SearchPageItem(hit) }
                                // With limit 20, offset 0 goes to index 2 and offset 40 to index
                                // 4.
                                _pageItems.put(position, displayableHits)
                            }

                            // A full page means more hits may exist, while a short or missing page
                            // ends paging; for example, 7 hits with limit 20 gives false.
                            moreToLoad = hits!=null &&  hits.size >= limit
                        }

                        listener.onSearchPagesRetrieved(_pageItems.values().toMutableList(), moreToLoad, _pageStartOffset, error)
                    }
                }
            })
        }

        if (_currentIssueKiosk != null) {
            // Normal case, run the query
            searchPageRunnable.run()
        } else {
            // Issue is needed to show issue metadata but has not yet been retrieved.
            // Retrieve it then run the query
            _issuePresentation.retrieveIssueAndTitleOnce(issueId, object : IssuePresentationInterface.IssueAndTitleListener {
                override fun onIssueAndTitleGot(issueKiosk: IssueKiosk?, title: Title?, error: ConnectionError?) {
                    if (issueKiosk != null) {
                        _currentIssueKiosk = issueKiosk
                        // The ratio is computed once here and reused for the header on later
                        // pages.
                        _currentRatio = StoreKitViewUtil.getRatioDimensions(issueKiosk.metaDatas)
                        searchPageRunnable.run()
                    } else {
                        // Propagate error to parent listener
                        val emptyPages = ArrayList<DisplayableItem>()
                        listener.onSearchPagesRetrieved(emptyPages, false, 0, error!!)
                    }
                }
            })
        }

    }

    /**
     * Reloads from scratch up to endOffset by chaining nextSearchPages. For example, baseLimit 20
     * and endOffset 60 fetches offsets 0, 20 and 40, then reports. The local offset only counts
     * requests; the offset actually sent comes from _pageStartOffset. The final report passes
     * endOffset rather than the controller's cursor, and any failure stops the chain and is
     * reported at once.
     */
    override fun getAllPages(
        query: String,
        issueId: String,
        bestZaveId: String,
        bestReaderId: String,
        baseLimit: Int,
        endOffset: Int,
        listener: SearchPageControllerInterface.SearchPageListener
    ) {
        resetPageStartOffset()

        val getAllPagesRunnable: Runnable = object: Runnable {

            var offset: Int = 0

            override fun run() {
                // Keeps a reference to this runnable so the nested listener can run it again.
                val that = this
                nextSearchPages(query, issueId, bestZaveId, bestReaderId, baseLimit, object : SearchPageControllerInterface.SearchPageListener {
                    override fun onSearchPagesRetrieved(pages: List<DisplayableItem>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError) {
                        if (ConnectionError.isSuccess(error) && offset + baseLimit < endOffset) {// Launch another call until endOffset reached
                            offset += baseLimit
                            that.run()
                        } else { // Else return to listener
                            listener.onSearchPagesRetrieved(pages, moreToLoad, endOffset, error)
                        }
                    }
                })
            }
        }

        getAllPagesRunnable.run()
    }

    /**
     * True only when the underlying error is a Volley error carrying a response with status 400;
     * any other error returns false.
     */
    private fun handleLimitError(error: ConnectionError): Boolean {
        val internalError = error.internalError

        if (internalError is VolleyError) {
            if (internalError.networkResponse != null && internalError.networkResponse.statusCode == 400) {
                return true
            }
        }

        return false
    }
}
