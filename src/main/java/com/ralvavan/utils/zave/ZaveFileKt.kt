package com.ralvavan.utils.zave

/**
 * Runs [block] when the receiver is true, then returns the receiver.
 */
fun Boolean.ifTrue(block: () -> Unit): Boolean {
    // The receiver is returned unchanged, so the call can sit inside a boolean expression.
    if (this) {
        block()
    }
    return this
}

/**
 * Runs [block] when the receiver is false, then returns the receiver.
 */
fun Boolean.ifFalse(block: () -> Unit): Boolean {
    if (!this) {
        block()
    }
    return this
}
