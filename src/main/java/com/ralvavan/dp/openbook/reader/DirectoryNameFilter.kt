/*
 * Accepts only names that resolve, under the given directory, to an existing directory.
 */
package com.ralvavan.dp.openbook.reader

import java.io.File
import java.io.FilenameFilter

internal object DirectoryNameFilter: FilenameFilter {
    override fun accept(
        dir: File?,
        name: String?
    ) = File(dir, name).isDirectory
}
