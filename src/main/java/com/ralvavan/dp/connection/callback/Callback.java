package com.ralvavan.dp.connection.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback that must be send with the WebService method call to retrieve success and error
 *
 * @param <T> type of the data returned to the callback
 */
public interface Callback<T> {

    /**
     * Callback method called after the WebService call
     *
     * @param dataObject Data sent by the server. Object can be null depending on the error code.
     * @param flags      Sent the call's method flags
     * @param error      An {@link ConnectionError} containing the description of the response provided by the server.
     */
    void callback(@Nullable T dataObject, int flags, @NonNull ConnectionError error);

    /**
     * Flag used when data is from the cache.
     */
    int FLAG_CACHE = 0x00000001;
    /**
     * Flag used when data is from the webservice.
     */
    int FLAG_WEBSERVICE = 0x00000002;
    /**
     * Flag used to inform that more consecutive calls will be emitted.
     */
    int FLAG_MORE_CALLS = 0x00010000;
    /**
     * Flag used to inform that the call has more data to be loaded the current callback
     */
    int FLAG_MORE_TO_LOAD = 0x00020000;
    /**
     * Bind option flag.
     */
    int FLAG_OPTION_BIND = 0x00000200;
    /**
     * Flag used to not use the cache if not present in the cache
     */
    int FLAG_OPTION_IGNORE_NULL_CACHE = 0x00000100;
    /**
     * Flag used to clear differences in cache and database if use webservice
     */
    int FLAG_OPTION_CLEAR_DIFFERENCES = 0x00000400;
    /**
     * Flag used to not return outdated cache
     */
    int FLAG_OPTION_IGNORE_OUTDATED_CACHE = 0x00000800;
    /**
     * Flag used to force the call of the WS
     */
    int FLAG_OPTION_FORCE_WEBSERVICE = 0x00001000;
    /**
     * Flag used to ignore database in call
     */
    int FLAG_OPTION_IGNORE_DATABASE = 0x00002000;

    /**
     * Default request flags.
     */
    int REQUEST_DEFAULT = FLAG_CACHE | FLAG_WEBSERVICE | FLAG_OPTION_IGNORE_NULL_CACHE;

    /**
     * Special value specifying that no limit should be applied.
     */
    int NO_LIMIT = -1;
    /**
     * Special value specifying that no offset should be applied.
     */
    int NO_OFFSET = -1;

}
