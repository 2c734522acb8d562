/*
 * Creates ConnectionError objects from a type, a numeric code or both, and supplies the localized
 * message that ConnectionError.setType fetches through the ServiceLocator.
 */
package com.ralvavan.utils.service.error;

import android.content.Context;

public interface ConnectionErrorFactoryInterface {

    ConnectionError getError(int internalErrorCode);
    ConnectionError getError(ConnectionError.ConnectionErrorType type);
    ConnectionError getError(ConnectionError.ConnectionErrorType type, int internalErrorCode);

    String getStringByErrorType(Context pContext, ConnectionError.ConnectionErrorType type);
}
