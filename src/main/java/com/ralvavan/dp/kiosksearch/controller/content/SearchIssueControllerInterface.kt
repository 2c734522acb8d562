/*
 * Declares the paginated issue search: a caller resets the offset, then asks for pages one at a
 * time or up to an end offset, and gets the whole gathered list back through SearchIssueListener.
 */
package com.ralvavan.dp.kiosksearch.controller.content

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem
import com.ralvavan.utils.service.error.ConnectionError

interface SearchIssueControllerInterface {
    fun resetIssueStartOffset()
    fun nextSearchIssues(query: String, limit: Int, listener: SearchIssueListener)
    fun getAllIssues(query: String, baseLimit: Int, endOffset: Int, listener: SearchIssueListener)
    fun isFullIndexationEnabled() : Boolean

    interface SearchIssueListener{
        fun onSearchItemsRetrieved(issues: List<@JvmSuppressWildcards DisplayableItem>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError);
    }
}
