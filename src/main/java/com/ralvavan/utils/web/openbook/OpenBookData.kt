/*
 * One roster item as read by Gson; fetchOpenBook replaces entries with filtered, rewritten copies.
 */
package com.ralvavan.utils.web.openbook

data class OpenBookData (
    var id: String,
    var group: String,
    var version: String,
    var entries: List<UrlEntry>
)
