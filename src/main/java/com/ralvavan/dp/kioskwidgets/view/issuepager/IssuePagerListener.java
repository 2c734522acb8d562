/*
 * One callback that carries the IssueKiosk picked in the pager.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Told when an issue of the issue pager is selected.
 */
public interface IssuePagerListener
{
	void onIssuesSelected(IssueKiosk issue);
}
