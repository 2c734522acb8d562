/*
 * One pager page's issues, held in its own list: the constructor and setIssues copy the given
 * elements, and null or empty input leaves the list empty.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;
import java.util.List;

public class FourIssuesItem
{

	private List<IssueKiosk> _issues = new ArrayList<IssueKiosk>();

	public FourIssuesItem(List<IssueKiosk> issues)
	{
		super();
		if (issues != null && issues.size() > 0)
		{
			this._issues.addAll(issues);
		}
	}

	/**
	 * Returns the internal list itself, so callers that change it change this page.
	 */
	public List<IssueKiosk> getIssues()
	{
		return _issues;
	}

	public void setIssues(List<IssueKiosk> issues)
	{
		this._issues.clear();
		if (issues != null && issues.size() > 0)
		{
			this._issues.addAll(issues);
		}
	}

}
