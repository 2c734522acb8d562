package com.ralvavan.utils.zave

import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.io.FileExt
import java.io.File

/**
 * [FileExt] override for zave file.
 * Manages downloaded file and interact with a [ZavePart]
 *
 */
open class ZaveFile(private val zaveFolderPath: String, private val drm : String? = null) : FileExt(zaveFolderPath) {

    companion object {
        /**
         * Differs from ZAVE_PART_FOLDER only by letter case; parts are looked up in
         * ZAVE_PART_FOLDER only.
         */
        const val ZAVE_PART_FOLDER_OLD = ".zavepart"
        const val ZAVE_PART_FOLDER = ".zavePart"
        const val STREAMABLE_FILE_NAME = ".streamable"
        const val DOWNLOADED_FILE_NAME = ".downloaded"

        /**
         * Any one of these files present is enough for isValid to return true.
         */
        val ZAVE_MANDATORY_FILES = listOf("documentInfo.proj", "documentInfo.xml", "comicInfo.proj", "comicInfo.xml")
    }

    /**
     * Gets the reference to the [ZavePart] folder, which storing all required parts for this zave.
     */
    private val zavePartsFolder: FileExt by lazy {
        FileExt(absolutePath + File.separator + ZAVE_PART_FOLDER + File.separator)
    }

    /**
     * Gets the reference to the "downloaded" index file, which proves that the zave are correctly downloaded.
     */
    private val downloadedIndexFile: FileExt by lazy {
        FileExt(absolutePath + File.separator + DOWNLOADED_FILE_NAME)
    }

    private val streamableFile: FileExt by lazy {
        FileExt(absolutePath + File.separator + STREAMABLE_FILE_NAME)
    }

    /**
     * Gets the list of ZavePart of the current zave file.
     */
    val listOfParts: List<ZavePart>?
            by lazy {
                // Null when the persistor returns no parts; read once, so later changes to parts
                // on disk are not seen.
                ZavePartPersistor.getParts(absolutePath,drm)?.toList()
            }

    /**
     * @return the number of [ZavePart] of this zave
     */
    val numberOfParts: Int by lazy {
        listOfParts?.size ?: 0
    }

    /**
     * @return the list of [ZavePart] that have been downloaded for this zave.
     */
    private fun listOfDownloadedParts(): List<String>? {
        return zavePartsFolder
                .takeIf {
                    it.exists()
                }
                ?.list()
                ?.toList()
    }


    /**
     * @return true if this zavefile has all it's parts downloaded.
     */
    fun isAllPartsDownloaded(): Boolean {
        if (!this.exists()) return false

        var downloadedPart = listOfDownloadedParts()
        // A zave with zero parts never counts as fully downloaded, and fewer entries than parts
        // fails fast.
        if (numberOfParts == 0 || numberOfParts > (downloadedPart?.size ?: 0)) {
            return false
        }

        (listOfParts ?: return false).forEach { part ->
            if (downloadedPart?.contains(part.id) != true) return false
        }
        // Extra entries in the parts folder are ignored; only every part id must be present.
        return true
    }

    /**
     * @return true if the downloaded file exists
     */
    private fun isIndexFileExists(): Boolean {
        return downloadedIndexFile.exists()
    }

    fun markAsDownloaded() {
        downloadedIndexFile.createNewFileIfNotExists()
    }

    /**
     * Creates a new downloaded index file.
     * @return true if file is created, false otherwise.
     */
    private fun createDownloadedFile() = downloadedIndexFile.createNewFileIfNotExists()

    /**
     * @return true if the zave is a streamable zave.
     */
    fun isStreamable(): Boolean {
        return streamableFile.exists()
    }

    /**
     * @return true if the indexed file exists / if not and if not a streamable zave
     * and all parts are downloaded.
     */
    fun isDownloaded() : Boolean {
        // Validity is checked first, so an index file alone does not make an invalid folder count
        // as downloaded.
        if(isValid().not()) return false
        if (isIndexFileExists()) return true
        // Streamable zaves are never promoted; otherwise a complete set of parts writes the index
        // file so later calls return at the previous step.
        return isStreamable().not() && isAllPartsDownloaded().ifTrue { createDownloadedFile() }
    }

    /**
     * @return true if at least one particular file required by a zave exist.
     */
    fun isValid(): Boolean {
        return ZAVE_MANDATORY_FILES.any {
            File(absolutePath, it).exists()
        }
    }

    val size: Long
        get() = FileUtils.dirSize(this)

    /**
     * True as soon as the zave folder exists, whatever it holds.
     */
    fun isFirstPartDownloaded() = this.exists()

}
