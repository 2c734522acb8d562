/*
 * A ZaveFile folder whose issue and source ids are read from its name on first use.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory

import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils
import com.ralvavan.utils.zave.ZaveFile

class ZaveFileIssueInfo(zaveFolderPath: String, drm: String? = null) : ZaveFile(zaveFolderPath, drm) {

    /**
     * Empty when no id is found, which keeps ZaveFileExplorer from grouping this folder.
     */
    val issueId: String by lazy {
        IssueKioskUtils.getIssueIdFromZaveId(name) ?: ""
    }
    val sourceId: String by lazy {
        IssueKioskUtils.getSourceIdFromZaveId(name) ?: ""
    }

}
