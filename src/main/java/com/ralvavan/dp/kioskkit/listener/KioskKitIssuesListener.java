package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when Issues is correctly
 * parsed from server.
 */
@Deprecated
public interface KioskKitIssuesListener {

	/**
	 * Fires when issues has been correctly parsed from server and
	 * persisted on a Database.
	 *
	 * @param title the title to whom the issues have been retrieved
	 * @param issues the issue representing the received list of {@link Issue issue}
	 * @param error the connection error or null if request succeed.
	 */
    void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error);
}
