/*
 * Callback for a retrieved navigation menu, its index and any error.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface NavigationMenuListener {

    void onNavigationMenuRetrieved(List<?> menu, int menuIndex, ConnectionError connectionError);
}
