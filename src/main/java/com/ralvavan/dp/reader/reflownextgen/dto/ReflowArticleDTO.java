/*
 * Carries what is needed to show one article: its table-of-contents entry, a theme and a click
 * listener. Equality and hashing depend only on the table-of-contents entry, so DTOs can be looked
 * up in sets and maps by entry, whatever their theme or listener.
 */
package com.ralvavan.dp.reader.reflownextgen.dto;

import android.graphics.Point;

import com.ralvavan.dp.reader.sdk.TableOfContentsService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.Arrays;

/**
 * DTO containing data to display an article
 */
public class ReflowArticleDTO
{

	/**
	 * Listener to react on article clicks
	 */
	public interface ReflowArticleListener
	{
		void onArticleClicked(ReflowArticleDTO articleInfo, Point position);
	}

	private TableOfContentsService.TableOfContentItem _tableOfContentItem;
	private UserInterfaceService.Theme _theme;
	private ReflowArticleListener _listener;

	public ReflowArticleDTO()
	{
	}

	public TableOfContentsService.TableOfContentItem getTableOfContentItem()
	{
		return _tableOfContentItem;
	}

	public void setTableOfContentItem(TableOfContentsService.TableOfContentItem tableOfContentItem)
	{
		_tableOfContentItem = tableOfContentItem;
	}

	public UserInterfaceService.Theme getTheme()
	{
		return _theme;
	}

	public void setTheme(UserInterfaceService.Theme theme)
	{
		_theme = theme;
	}

	public ReflowArticleListener getListener()
	{
		return _listener;
	}

	public void setListener(ReflowArticleListener listener)
	{
		_listener = listener;
	}

	@Override
	public boolean equals(Object o)
	{
		// The identity check comes first. Otherwise two DTOs match when their entries share both
		// ID and title, so the same ID with a different title gives false. Both DTOs need an entry
		// set, because it is dereferenced.
		boolean result = super.equals(o);
		if (!result && o instanceof ReflowArticleDTO)
		{
			ReflowArticleDTO articleDTO = (ReflowArticleDTO) o;
			return (getTableOfContentItem().getId().equals(articleDTO.getTableOfContentItem().getId()) && getTableOfContentItem().getTitle().equals(articleDTO.getTableOfContentItem().getTitle()));
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Hashes the entry ID alone; equal DTOs always share an ID, so they get the same hash.
		return Arrays.hashCode(new Object[]{getTableOfContentItem().getId()});
	}
}
