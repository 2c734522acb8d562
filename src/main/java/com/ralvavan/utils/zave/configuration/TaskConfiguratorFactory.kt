/*
 * Maps each ZaveType to one configurator instance, created when the object first initializes.
 * Callers of the same type therefore share that instance and any callbacks set on it.
 */
package com.ralvavan.utils.zave.configuration

import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType.MULTIPART
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType.OPENBOOK
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType.SINGLEPART
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType.STREAMED

internal object TaskConfiguratorFactory {

    /**
     * Only read through get. Nothing here adds or replaces entries.
     */
    private val taskFactories: MutableMap<ZaveType, TaskConfigurator> =
            mutableMapOf(
                    MULTIPART to MultiPartTaskConfigurator(),
                    SINGLEPART to SinglePartTaskConfigurator(),
                    STREAMED to RemoteZipTaskConfigurator(),
                    OPENBOOK to OpenBookTaskConfigurator()
            )

    /**
     * Returns null for any type that has no entry.
     */
    fun get(zaveType: ZaveType): TaskConfigurator? =
            taskFactories[zaveType]
}
