/*
 * One downloadable asset; the secondary constructor builds url by joining folder and name.
 */
package com.ralvavan.utils.web.openbook

data class UrlEntry(
    var url: String = "",
    var folder: String = "",
    var name: String = "",
    var bytes: Long = 0,
    var equivalence: String = ""
) {
    constructor(folder: String = "", name: String = "") : this("${folder}${name}", folder, name)
}
