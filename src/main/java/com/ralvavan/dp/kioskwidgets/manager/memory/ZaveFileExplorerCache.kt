/*
 * Keeps one ZaveFileExplorer per folder path, so each folder is scanned once; a later call's drm
 * is ignored.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory

object ZaveFileExplorerCache {

    private val caches: MutableMap<String, ZaveFileExplorer> = mutableMapOf()
    fun getZaveFileExplorer(zaveFolderPath: String, drm: String? = null): ZaveFileExplorer {
        return caches[zaveFolderPath] ?: ZaveFileExplorer(zaveFolderPath, drm).also { caches[zaveFolderPath] = it }
    }
}
