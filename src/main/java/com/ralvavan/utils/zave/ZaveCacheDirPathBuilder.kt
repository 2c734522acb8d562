/*
 * Builds a download destination by joining ZaveDownloadManager's shared cacheDir and the id with
 * the platform separator. The context argument is not used.
 */
package com.ralvavan.utils.zave

import android.content.Context
import java.io.File

class ZaveCacheDirPathBuilder internal constructor() : ZaveDownloadManager.ZaveDestinationPathBuilder {
    override fun buildPathFromId(context: Context, id: String): String {
        // With no cache directory set, the path is an empty string, not null.
        return ZaveDownloadManager.cacheDir?.let { cacheDir ->
            cacheDir.toString() + File.separator + id
        } ?: ""
    }
}
