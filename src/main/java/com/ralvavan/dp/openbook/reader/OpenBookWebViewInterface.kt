/*
 * Exposes a close call to page JavaScript that finishes the hosting activity.
 */
package com.ralvavan.dp.openbook.reader

import android.app.Activity
import android.webkit.JavascriptInterface

class OpenBookWebViewInterface(private val mContext: Activity) {
    @JavascriptInterface
    fun close() {
        mContext.finish()
    }
}
