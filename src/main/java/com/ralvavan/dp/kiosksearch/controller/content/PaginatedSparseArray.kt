/*
 * Holds search result pages keyed by page index and flattens them, in ascending key order, into
 * one list; lastValueEquals reads the highest key and so expects a non-empty array.
 */
package com.ralvavan.dp.kiosksearch.controller.content

import android.util.SparseArray
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem

class PaginatedSparseArray : SparseArray<List<DisplayableItem>>() {
    fun values(): List<DisplayableItem> {
        val items = ArrayList<DisplayableItem>()
        for (i in 0..size() - 1) {
            items += valueAt(i)
        }
        return items
    }

    fun isEmpty() = size() == 0

    fun lastValueEquals(element : List<DisplayableItem>) : Boolean {
        return element == valueAt(size() - 1)
    }
}
