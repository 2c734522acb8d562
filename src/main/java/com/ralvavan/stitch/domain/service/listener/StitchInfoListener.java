package com.ralvavan.stitch.domain.service.listener;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Listener to complete connection, error, fetched scripts.
 */
public interface StitchInfoListener {


    /**
     * Send the object when retrieved.
     *
     * @param stitchInfo the object Stitch info
     * @param headers    the headers response
     * @param error      the connection error
     */
    void onStitchInfoRetrieved(StitchInfo stitchInfo, final Map<String, Object> headers, ConnectionError error);

    /**
     * Send the list of Stitch info when retrieved.
     *
     * @param list    the list of Stitch info
     * @param headers the headers response
     * @param error   the connection error
     */
    void onStitchInfoListRetrieved(List<StitchInfo> list, final Map<String, Object> headers, ConnectionError error);

}
