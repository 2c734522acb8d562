package com.ralvavan.io

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

fun <T : FileExt> T.applyIfExists(block: T.() -> Unit): T {
    if (exists()) {
        block(this)
    }
    return this
}

fun <T : FileExt> T.applyIfNotExists(block: T.() -> Unit): T {
    if (!exists()) {
        block(this)
    }
    return this
}

fun <T : FileExt, R> T.letIfExists(block: T.() -> R): R? {
    return if (exists()) {
        block(this)
    } else {
        null
    }
}

fun <T : FileExt, R> T.letIfNotExists(block: T.() -> R): R? {
    return if (!exists()) {
        block(this)
    } else {
        null
    }
}

fun lock(f: FileExt, process: FileExt.() -> Unit) {
    try {
        val lock = FileExt.ConcurrentMap.getOrPut(f.absolutePath) {
            ReentrantLock()
        }
        if (lock != null) {
            lock.withLock {
                process(f)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // The entry is removed even while another thread may still hold or wait on the same lock,
        // so a later caller can create a new lock for that path and run at the same time.
        FileExt.ConcurrentMap.remove(f.absolutePath)
    }
}

fun tryLock(f: FileExt, process: FileExt.() -> Unit) {
    try {
        val lock = FileExt.ConcurrentMap.getOrPut(f.absolutePath) {
            ReentrantLock()
        }
        // Returns without running process when another thread holds the lock for this path.
        if (lock != null && lock.tryLock()) {
            try {
                process(f)
            } finally {
                // Released before the entry is removed in finally.
                lock.unlock()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        FileExt.ConcurrentMap.remove(f.absolutePath)
    }
}
