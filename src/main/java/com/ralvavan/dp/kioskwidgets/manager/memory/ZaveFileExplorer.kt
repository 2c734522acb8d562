package com.ralvavan.dp.kioskwidgets.manager.memory

import com.ralvavan.io.FileExt
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Scanning starts on construction, so every migratePreviousSource call waits on one shared scan
 * result taken when the explorer was built.
 */
class ZaveFileExplorer(val zaveFolderPath: String, val drm: String? = null) {
    private val zaveFileDescriptionSubject: AsyncSubject<Map<String, MutableList<ZaveFileIssueInfo>>> =
            AsyncSubject.create()

    init {
        parse()
    }

    fun parse() {
        GlobalScope.launch(Dispatchers.IO) {
            val map: MutableMap<String, MutableList<ZaveFileIssueInfo>> = mutableMapOf()

            try {
                val zaveFolderFext: FileExt = FileExt(zaveFolderPath)

                // Test if zaveFolder exist
                if (zaveFolderFext.exists()) {

                    // Test if have subfile
                    zaveFolderFext.listFiles()?.apply {

                        // Get directory and check their validity
                        this.filter {
                            it.isDirectory && checkNameValidity(it)
                        }

                                .map {
                                    // Get model from each File (Map model)
                                    ZaveFileIssueInfo(it.absolutePath, drm)
                                }

                                .forEach {

                                    // Add model to a list by prefix
                                    if (it.issueId.isNotEmpty()) {
                                        // Directories whose issue id resolves to empty are
                                        // dropped, so they are never migrated or deleted.
                                        map.getOrPut(it.issueId) { mutableListOf() }
                                                .add(it)
                                    }
                                }

                    }
                }

                // A missing folder or one with no listing still completes with an empty map, so
                // callers get false rather than waiting forever.
                zaveFileDescriptionSubject.onNext(map)
                zaveFileDescriptionSubject.onComplete()
            } catch (e: Exception) {
                // Any failure during the scan makes every current and later subscriber receive
                // this error.
                zaveFileDescriptionSubject.onError(e)
            }
        }
    }


    /**
     * Check issue zave directory name validity
     */
    private fun checkNameValidity(file: File): Boolean {
        // A valid name has exactly two underscores, for example "a_b_c" gives three parts; "a_b"
        // or "a_b_c_d" are skipped.
        return file.name.split('_').size == 3
    }

    //<editor-fold desc="PUBLIC Function">

    fun migratePreviousSource(zaveId: String): Observable<Boolean> {
        val zaveFileIssueInfo = ZaveFileIssueInfo(
                zaveFolderPath + File.separator + zaveId,
                drm
        )
        // AsyncSubject emits only the last value after completion, so this map runs once, after
        // the scan, even for subscribers arriving earlier or later.
        return zaveFileDescriptionSubject
                .map { map ->
                    // Destination file and list to migrate
                    val preDownloadedZaveFileIssueInfoList = map[zaveFileIssueInfo.issueId] ?: return@map false
                    val toMigrateZaveFileIssueInfoList = preDownloadedZaveFileIssueInfoList.filter {
                        it.absolutePath != zaveFileIssueInfo.absolutePath
                    }
                            .sortedByDescending { it.lastModified() }

                    // With the destination present, every other directory for the same issue is
                    // removed and none is renamed.
                    if (zaveFileIssueInfo.exists()) {
                        //Destination file already exist
                        // -> delete old version
                        toMigrateZaveFileIssueInfoList.forEach { it.deleteRecursively() }
                    } else {
                        // Destination file not exist
                        var anyDone = false
                        toMigrateZaveFileIssueInfoList.forEach {
                            // The list is sorted newest first, so only the most recently modified
                            // downloaded copy is renamed to the destination; every other candidate
                            // is deleted.
                            if (it.isDownloaded() && !anyDone) {
                                // Old version is downloaded
                                // -> Migrate it
                                it.renameTo(zaveFileIssueInfo)
                                anyDone = true
                            } else {
                                // Old version is not downloaded or it is not the best version (zave downloaded)
                                // -> Delete it
                                it.deleteRecursively()
                            }
                        }
                    }

                    true
                }
    }
//</editor-fold>
}
