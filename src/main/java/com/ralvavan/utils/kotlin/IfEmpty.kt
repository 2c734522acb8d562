package com.ralvavan.utils.kotlin

/**
 * Returns `this` value if not [empty][CharSequence.isEmpty] or [defaultValue] if the receiver is empty.
 *
 * @param defaultValue the default value to return.
 * @return `this` if not [empty][CharSequence.isEmpty] or the default value otherwise.
 */
@Suppress("UNCHECKED_CAST")
inline fun <T : CharSequence, R> T.ifEmpty(defaultValue: () -> R): R =
    if (isEmpty()) defaultValue() else this as R
