/*
 * A singleton function object, usable anywhere a String-to-Int lookup is expected.
 */
package com.ralvavan.utils.zave

internal object MissingFirstPartProgressDefault : (String) -> Int {
    /**
     * Always answers -1 for any key; no progress is tracked here.
     */
    override fun invoke(key: String): Int = -1
}
