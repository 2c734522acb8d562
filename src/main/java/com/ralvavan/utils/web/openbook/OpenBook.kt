/*
 * Holds the roster's books along with the summed byte size of their kept entries.
 */
package com.ralvavan.utils.web.openbook

data class OpenBook (
    val totalBytes: Long,
    val openBookDataList: List<OpenBookData>
)
