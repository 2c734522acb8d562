/*
 * Callback that delivers a batch of ProductInfo objects together with any connection error.
 */
package com.ralvavan.dp.connection.listener.product;

import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * The listener retrieving the requested product informations.
 *
 */
public interface ProductsInfoListener {

    /**
     * The boolean flag reports whether information from the next page is still needed.
     */
    void callback(List<ProductInfo> productInfos, boolean needInfoFromTheNextPage, ConnectionError connectionError);
}
