/*
 * Runs paginated issue searches through the search service taken from StoreKit and gathers the
 * results into a PaginatedSparseArray. Key 0 holds a counter item, key offset/limit+1 holds each
 * page's items, and a limit-reached marker is appended when a request fails with HTTP 400.
 * nextSearchIssues captures the current start offset and sends one query; its callback advances
 * _issueStartOffset and reports the flattened items to the listener. getAllIssues resets state,
 * then chains nextSearchIssues calls from each callback until an error or the end offset. Both
 * share the offset and page store, so resetIssueStartOffset must come before a new query.
 */
package com.ralvavan.dp.kiosksearch.controller.content

import android.content.Context
import android.text.TextUtils
import com.android.volley.VolleyError
import com.ralvavan.dp.connection.ApplicationData
import com.ralvavan.dp.connection.ConnectionHelper
import com.ralvavan.dp.connection.callback.Callback
import com.ralvavan.dp.connection.model.SourceInfo
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchCounterItem
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchLimitReachItem
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search.SearchZaveInfo
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search.SearchZaveMatcher
import com.ralvavan.storekit.StoreKit
import com.ralvavan.utils.service.error.ConnectionError

class SearchIssueControllerImpl(val _context : Context) : SearchIssueControllerInterface {

    private val _searchService: SearchServiceInterface
    /**
     * Page store written by every callback; only resetIssueStartOffset clears it.
     */
    private val _issueItems = PaginatedSparseArray()
    /**
     * Offset of the next page to request; it moves forward by limit once per page received.
     */
    private var _issueStartOffset = 0

    init {
        _searchService = StoreKit.getInstance().kioskKitServiceFactory.searchService
    }

    override fun resetIssueStartOffset() {
        _issueStartOffset = 0
        _issueItems.clear()
    }

    override fun nextSearchIssues(query: String, limit : Int, listener: SearchIssueControllerInterface.SearchIssueListener) {
        // Captured before the async call so the callback knows which page it answers, even if the
        // shared offset has moved since.
        val offset = _issueStartOffset
        val searchQuery = SearchIssueQuery.Builder()
                .setSearchRequest(query)
                .setLimit(limit)
                .setOffset(offset)
                .build()

        _searchService.searchIssues(259, searchQuery,
                object : Callback<SearchIssuesResponse> {
                    override fun callback(response: SearchIssuesResponse?, statusCode: Int, lastError: ConnectionError) {
                        if (handleLimitError(lastError)) {
                            val list = kotlin.collections.listOf(SearchLimitReachItem())
                            // Appends the marker at key size() unless the last page already
                            // compares equal to the new marker list.
                            if(_issueItems.isEmpty() || !_issueItems.lastValueEquals(list)) {
                                _issueItems.put(_issueItems.size(), list)
                            }
                            // Reports moreToLoad as false so the caller stops paging, and passes
                            // back the offset this request used.
                            listener.onSearchItemsRetrieved(_issueItems.values().toMutableList(), false, offset, lastError)
                            return
                        }

                        var hasMoreToLoad = true
                        if (response != null) {

                            // The counter page is written once, on the first response after a
                            // reset, using that response's total.
                            if (_issueItems.isEmpty()) {
                                _issueItems.put(0, kotlin.collections.listOf(SearchCounterItem(response.total, query)))
                            }

                            if (response.hits != null) {
                                // Moves forward only if no later callback has already moved past
                                // this page. With limit 20, the first answer for offset 0 moves
                                // the offset to 20, and a second answer for offset 0 sees 20 > 0
                                // and leaves it.
                                if (_issueStartOffset <= offset) {
                                    _issueStartOffset += limit
                                }

                                // The page key is offset/limit+1, so offset 40 with limit 20 gives
                                // key 3 and leaves key 0 for the counter; a repeated page replaces
                                // its entry.
                                _issueItems.put(offset / limit + 1,
                                        response.hits.map { SearchIssueItem.from(it, getBestContent(_context, it.contentList), query)})
                            }
                        }

                        // A full page (at least limit hits) means more may follow; a short or
                        // missing page ends paging.
                        hasMoreToLoad = response != null && response.hits != null && response.hits.size >= limit

                        // Reports the advanced offset, unlike the limit-error path, which reports
                        // the request's own offset.
                        listener.onSearchItemsRetrieved(_issueItems.values().toMutableList(), hasMoreToLoad, _issueStartOffset, lastError)
                    }
                })
    }

    override fun getAllIssues(query: String, baseLimit: Int, endOffset: Int, listener: SearchIssueControllerInterface.SearchIssueListener) {
        // Clears earlier pages so the gathered list starts again from offset 0.
        resetIssueStartOffset()
        object : Runnable {
            // Offset of the page this chain is fetching, kept apart from the controller's own
            // offset.
            var offset = 0
            override fun run() {
                nextSearchIssues(query, baseLimit, object : SearchIssueControllerInterface.SearchIssueListener {
                    override fun onSearchItemsRetrieved(issues: List<DisplayableItem>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError) {
                        // Stops on an error or once this page reaches endOffset. With baseLimit 20
                        // and endOffset 60, it fetches offsets 0, 20 and 40, then reports.
                        // moreToLoad is not checked, so a short page doesn't stop the chain.
                        if (!ConnectionError.isSuccess(error) || offset + baseLimit >= endOffset) {
                            listener.onSearchItemsRetrieved(issues, moreToLoad, offset, error)
                        } else {
                            offset += baseLimit
                            // Recursing from inside the callback means each page is requested only
                            // after the previous one has answered.
                            run()
                        }
                    }
                })
            }
        }.run()

    }

    /**
     * True only when the connection helper's indexation mode is full.
     */
    override fun isFullIndexationEnabled() = ApplicationData.IndexationMode.full == ConnectionHelper.getInstance(_context).indexationMode

    /**
     * Picks the content best suited to the device among the contents having a reader.
     * @param context the context used for matching
     * @param contentList the contents of a search hit
     * @return the best matching content, or null if none matches
     */
    private fun getBestContent(context : Context, contentList: List<SearchIssuesResponse.Hit.Content>): SearchIssuesResponse.Hit.Content? {
        // Keyed by the built info, so contents whose infos compare equal keep only the last one.
        val contentInfos = kotlin.collections.mutableMapOf<SearchZaveInfo, SearchIssuesResponse.Hit.Content>()
        contentList.forEach { content ->
            if (!TextUtils.isEmpty(content.readerId)) {
                val info = SearchZaveInfo.Builder()
                        .setDensity(SourceInfo.SourceScreenDensity.parse(content.screenDensity))
                        .setDiagonal(if(content.diagonal != null) content.diagonal.toFloat() else 0f)
                        .setKind(SourceInfo.SourceKind.parse(content.kind))
                        .setResolution(content.resolution)
                        .setSize(com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize.parse(content.screenSize))
                        .setSourceType(com.ralvavan.dp.connection.model.SourceInfo.SourceType.parse(content.type))
                        .setIsDefaultReader(content.isDefault)
                        .setZaveId(content.zaveId)
                        .build()
                contentInfos.put(info, content)
            }
        }
        val runner = SearchZaveMatcher()
        // Maps the matcher's chosen info back to its content; a result that is not among the keys
        // gives null.
        return contentInfos[runner.getBestZaveInfo(context, contentInfos.keys, com.ralvavan.dp.connection.model.SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW)]
    }

    /**
     * Only a Volley error carrying an HTTP 400 response counts as the limit case; any other error
     * returns false.
     */
    private fun handleLimitError(lastError: ConnectionError): Boolean {
        if (lastError.internalError != null && lastError.internalError is VolleyError) {
            val error = lastError.internalError as VolleyError?
            if (error!!.networkResponse != null && error.networkResponse.statusCode == 400) {
                return true
            }
        }

        return false
    }
}
