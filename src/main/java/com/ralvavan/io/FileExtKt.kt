package com.ralvavan.io

import java.util.concurrent.locks.Lock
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

/**
 * Runs process only while [lock] is still the one mapped for the path, and returns whether it ran; otherwise the
 * caller retries. The entry is removed by the holder before the lock is released, so threads waiting on it retry
 * with the lock mapped next.
 */
private fun runWhileMapped(f: FileExt, lock: Lock, process: FileExt.() -> Unit): Boolean {
    if (FileExt.ConcurrentMap[f.absolutePath] !== lock) {
        return false
    }
    try {
        process(f)
    } finally {
        FileExt.ConcurrentMap.remove(f.absolutePath)
    }
    return true
}

fun lock(f: FileExt, process: FileExt.() -> Unit) {
    try {
        while (true) {
            val lock = FileExt.ConcurrentMap.getOrPut(f.absolutePath) {
                ReentrantLock()
            }
            if (lock != null) {
                lock.withLock {
                    if (runWhileMapped(f, lock, process)) {
                        return
                    }
                }
            } else {
                return
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }
}

fun tryLock(f: FileExt, process: FileExt.() -> Unit) {
    try {
        while (true) {
            val lock = FileExt.ConcurrentMap.getOrPut(f.absolutePath) {
                ReentrantLock()
            }
            // Returns without running process when another thread holds the lock for this path.
            if (lock != null && lock.tryLock()) {
                try {
                    if (runWhileMapped(f, lock, process)) {
                        return
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                return
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }
}
