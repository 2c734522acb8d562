/*
 * Defines paged search within one issue: callers reset paging, then ask for pages one at a time or
 * in bulk up to an offset.
 */
package com.ralvavan.dp.kiosksearch.controller.content

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem
import com.ralvavan.utils.service.error.ConnectionError

interface SearchPageControllerInterface {

    /**
     * Reset local data concerning search calls.
     * Used for resetting search call pagination
     */
    fun resetPageStartOffset()

    fun nextSearchPages(query: String, issueId: String, bestZaveId: String, bestReaderId: String, limit: Int, listener: SearchPageControllerInterface.SearchPageListener)

    fun getAllPages(query: String, issueId: String, bestZaveId: String, bestReaderId: String, baseLimit: Int, endOffset: Int, listener: SearchPageControllerInterface.SearchPageListener)

    interface SearchPageListener {
        // pages holds the whole list gathered so far, not just the latest page; moreToLoad is
        // false after a limit error or a short page.
        fun onSearchPagesRetrieved(pages: List<@JvmSuppressWildcards DisplayableItem>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError)
    }
}
