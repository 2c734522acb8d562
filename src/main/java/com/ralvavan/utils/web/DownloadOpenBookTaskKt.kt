/*
 * Regex with optional scheme, host and port, path, file name and query groups.
 */
package com.ralvavan.utils.web

const val URL_REGEX ="^(https?:\\/\\/)?([\\w\\-\\.]*(?:\\:\\d{2,5})?)?((?:[\\w-]*\\/)+)?([\\w\\-\\.]+\\.\\w+)?(\\?.*)?$"
