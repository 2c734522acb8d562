/*
 * Collects one stats event. The type and stats tag are set at construction along with the current
 * time, the other fields are filled by setters, and toDictionnary flattens everything into a map
 * for a stats service. getPageName(String) builds a service-specific page name from a pattern.
 * Only the type is final, and the extra-infos map is shared live with callers.
 */
package com.ralvavan.dp.reader.model.stats;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One event reported to the stats services: what happened, the stat tag of the document part it
 * happened on, who read which issue and page, and when.
 */
public class StatEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final StatEventType _type;
	private String _statsInfo;
	private String _userId;
	private String _issueId;
	private String _issueName;
	private String _pageId;
	private String _pageName;
	/**
	 * Final map that getExtraInfos returns as-is, so callers add their extras directly to it.
	 */
	private final HashMap<String, Object> _extraInfos = new HashMap<String, Object>();
	private Date _date;
	private String _appId;
	private String _applicationName;
	private String _itemName;
	private String _price;
	private String _currency;
	private String _sku;
	private String _transactionId;
	private String _storeName;

	public StatEvent(StatEventType type, String statsInfo)
	{
		_type = type;
		_statsInfo = statsInfo;
		// Creation time, taken once when the event is built; no setter changes it afterwards.
		_date = new Date();
	}

	public StatEventType getType()
	{
		return _type;
	}

	public String getStatsInfo()
	{
		return _statsInfo;
	}

	public void setStatsInfo(String statsInfo)
	{
		_statsInfo = statsInfo;
	}

	public String getUserId()
	{
		return _userId;
	}

	public void setUserId(String userId)
	{
		_userId = userId;
	}

	public String getIssueId()
	{
		return _issueId;
	}

	public void setIssueId(String issueId)
	{
		_issueId = issueId;
	}

	public String getIssueName()
	{
		return _issueName;
	}

	public void setIssueName(String issueName)
	{
		_issueName = issueName;
	}

	public String getPageId()
	{
		return _pageId;
	}

	public void setPageId(String pageId)
	{
		_pageId = pageId;
	}

	public String getPageName()
	{
		return _pageName;
	}

	public void setPageName(String pageName)
	{
		_pageName = pageName;
	}

	/**
	 * The name a stats service gives the page, from the page pattern of its settings: "%p" stands
	 * for the page id, "%n" for the page name (the article title) and "%i" for the issue id. An
	 * empty pattern is taken as "%p", the default of {@link StatSettings}. Null when the event is
	 * on no page.
	 */
	public String getPageName(String pagePattern)
	{
		// An event with no page id gives null before the pattern is read, even when the pattern
		// only uses %n or %i.
		if (_pageId == null)
		{
			return null;
		}
		// Example with page id 12, name Intro and issue 7: "%n-%p" gives "Intro-12", and a null
		// name gives "-12". Replacements run in the order %p, %n, %i on the growing string, so a
		// page id containing "%n" is replaced in turn.
		String pattern = (pagePattern == null || pagePattern.length() == 0) ? "%p" : pagePattern;
		return pattern.replace("%p", _pageId)
				.replace("%n", _pageName != null ? _pageName : "")
				.replace("%i", _issueId != null ? _issueId : "");
	}

	/**
	 * The values proper to the event, such as "dur" (a Long) for a media.
	 */
	public Map<String, Object> getExtraInfos()
	{
		return _extraInfos;
	}

	public Date getDate()
	{
		return _date;
	}

	public String getAppId()
	{
		return _appId;
	}

	public void setAppId(String appId)
	{
		_appId = appId;
	}

	public String getApplicationName()
	{
		return _applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		_applicationName = applicationName;
	}

	public String getItemName()
	{
		return _itemName;
	}

	public String getPrice()
	{
		return _price;
	}

	public String getCurrency()
	{
		return _currency;
	}

	public String getSku()
	{
		return _sku;
	}

	public String getTransactionId()
	{
		return _transactionId;
	}

	public String getStoreName()
	{
		return _storeName;
	}

	/**
	 * The fields that are set, by name, then the extra infos.
	 */
	public HashMap<String, Object> toDictionnary()
	{
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		// The type's toString is always stored under "event", whatever other fields are null.
		dictionary.put("event", _type.toString());
		putIfSet(dictionary, "statsInfo", _statsInfo);
		putIfSet(dictionary, "userId", _userId);
		putIfSet(dictionary, "issueId", _issueId);
		putIfSet(dictionary, "issueName", _issueName);
		putIfSet(dictionary, "pageId", _pageId);
		putIfSet(dictionary, "pageName", _pageName);
		// The date is stored as epoch milliseconds in a Long, not as a Date.
		putIfSet(dictionary, "date", _date != null ? _date.getTime() : null);
		putIfSet(dictionary, "appId", _appId);
		putIfSet(dictionary, "applicationName", _applicationName);
		putIfSet(dictionary, "itemName", _itemName);
		putIfSet(dictionary, "price", _price);
		putIfSet(dictionary, "currency", _currency);
		putIfSet(dictionary, "sku", _sku);
		putIfSet(dictionary, "transactionId", _transactionId);
		putIfSet(dictionary, "storeName", _storeName);
		// Extras are copied last, so an extra named like a standard key, such as "pageId",
		// replaces that key's value.
		dictionary.putAll(_extraInfos);
		return dictionary;
	}

	private static void putIfSet(Map<String, Object> dictionary, String key, Object value)
	{
		// Null values are skipped, so the key is left out rather than mapped to null.
		if (value != null)
		{
			dictionary.put(key, value);
		}
	}
}
