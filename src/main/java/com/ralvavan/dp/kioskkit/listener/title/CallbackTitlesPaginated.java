/*
 * Callback for one page of titles, passing the titles, whether subcategories exist, and any
 * connection error.
 */
package com.ralvavan.dp.kioskkit.listener.title;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback to a paginated titles request.
 */
public interface CallbackTitlesPaginated {
	void callback(List<Title> titles, boolean hasSubcategories, ConnectionError error);
}
