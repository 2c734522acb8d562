package com.ralvavan.io

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * File with helpers for creation, locking, temporary files and object serialization.
 */
open class FileExt(pathname: String) : File(pathname) {
    /**
     * delete if this file exists
     */
    fun deleteIfExists() {
        if (exists()) {
            delete()
        }
    }

    /**
     * Create parent folder if not exists. Then create the file.
     *
     * @return <i>true</i> if successful and because this file not exists.
     * <i>false</i> otherwise
     */
    fun createNewFileWithParent(): Boolean {
        if (!exists() && parentFile?.exists() == false) {
            parentFile.mkdirs()
        }
        return createNewFile()
    }

    /**
     * create new file if not exists
     *
     * @return <i>true</i> if successful and because this file not exists.
     * <i>false</i> otherwise
     */
    fun createNewFileIfNotExists(): Boolean {
        return if (!exists()) {
            createNewFile()
        } else {
            false
        }
    }

    /**
     * create new dirs if not exists
     *
     * @return <i>true</i> if successful and because this dirs not exists.
     * <i>false</i> otherwise
     */
    fun mkdirsIfNotExists(): Boolean {
        return if (!exists()) {
            mkdirs()
        } else {
            false
        }
    }

    /**
     * Delete if exists then create parent folder if not exists.
     * Then create the file
     */
    fun createNewFileForce() {
        deleteIfExists()
        createNewFileWithParent()
    }

    fun lock(process: (FileExt) -> Unit) {
        try {
            // One lock is shared per absolute path, so callers working on the same path run one at
            // a time.
            var done = false
            while (!done) {
                val lock = ConcurrentMap.getOrPut(absolutePath) {
                    ReentrantLock()
                }
                if (lock != null) {
                    done = lock.withLock {
                        if (ConcurrentMap[absolutePath] === lock) {
                            process(this)
                            // Skipped when process throws, so the lock stays in the map and is
                            // reused by later calls on that path.
                            ConcurrentMap.remove(absolutePath, lock)
                            true
                        } else {
                            false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Use this method to create a new tmp file next to current (<i>this</i>) file.
     * Does nothing if the current file exists
     *
     * @param process block to do something with the new tmp file
     */
    fun useTmp(process: (tmpFile: FileExt) -> Unit) {
        if (exists()) {
            return
        }
        // The temporary file sits in the same folder, so renaming it onto this file does not cross
        // directories.
        val tmpFile = FileExt("${absolutePath}_tmp")
        try {
            tmpFile.createNewFileForce()
            process(tmpFile)
            // Renaming only after process returns means this file never holds a partly written
            // result.
            tmpFile.renameTo(this)
        } catch (e: Exception) {
            // On failure, anything already at this path is deleted and the exception is passed on;
            // the temporary file is removed in every case.
            deleteIfExists()
            throw e
        } finally {
            tmpFile.deleteIfExists()
        }
    }

    /**
     * Read object from this file.
     *
     * @return deserialized object
     */
    fun <T> readObject(): T? {
        // A missing file yields null rather than an exception.
        if (exists()) {
            return ObjectInputStream(BufferedInputStream(FileInputStream(this)))
                .use {
                    // The cast is unchecked; a wrong stored type only fails later, where the
                    // result is used.
                    return it.readObject() as T?
                }
        }
        return null
    }

    /**
     * Serialize object into this file.
     *
     * @param obj object to serialise
     */
    fun <T> saveObject(obj: T) {
        createNewFileWithParent()
        ObjectOutputStream(BufferedOutputStream(FileOutputStream(this)))
            .use {
                it.writeObject(obj)
            }
    }

    /**
     * save or read from this file object return by <i>process</i>
     *
     * @param process process to run if this does not exists
     *
     * @return deserialized object
     */
    fun <T> persistResult(process: () -> T): T {
        var obj: T? = null
        // A stored null cannot be told apart from a missing file, so process runs again in both
        // cases.
        obj = readObject()
        if (obj == null) {
            obj = process()
            saveObject(obj)
        }
        // Throws only when process itself returns null.
        return obj ?: throw IOException("Can not deserialize object.")
    }

    /**
     * Shared by all instances, keyed by absolute path.
     */
    companion object ConcurrentMap : ConcurrentHashMap<String, Lock>()
}
