package com.ralvavan.dp.reader.reflownextgen.listener;

import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Answers the requests the reflow page sends to a native URI of the {@link com.ralvavan.dp.reader.reflownextgen.SimpleWebServer}.
 */
public interface NativeRequestListener
{
    /**
     * @return the answer, or null to let another listener answer
     */
    Response onNativeRequest(Method method, String uri, String dataType, String data);
}
