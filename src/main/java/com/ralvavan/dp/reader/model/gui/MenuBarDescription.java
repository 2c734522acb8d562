package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;
import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.framework.utils.annotations.EnumIntEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the menu bar and its items.
 */
public class MenuBarDescription
{
	public static final int		BAR_TYPE_STANDARD	= 0;
	public static final int		BAR_TYPE_APPLE		= 1;
	public static final int		BAR_TYPE_NONE		= 2;

	public static final int		POSITION_BOTTOM		= 0;
	public static final int		POSITION_TOP		= 1;

	/**
	 * This is shared by every instance and updated by setHeight on any menu bar, so the last call
	 * wins across all menu bars.
	 */
	public static int			sMenuBarHeight		= 44;

	@EnumInt(entries = {
	        @EnumIntEntry(name = "BAR_TYPE_STANDARD", value = BAR_TYPE_STANDARD),
	        @EnumIntEntry(name = "BAR_TYPE_APPLE", value = BAR_TYPE_APPLE),
	        @EnumIntEntry(name = "BAR_TYPE_NONE", value = BAR_TYPE_NONE) })
	private int					_barType			= 0;

	@EnumInt(entries = {
	        @EnumIntEntry(name = "POSITION_BOTTOM", value = POSITION_BOTTOM),
	        @EnumIntEntry(name = "POSITION_TOP", value = POSITION_TOP) })
	private int					_position			= POSITION_TOP;
	private boolean				_alwaysVisible		= false;
	private boolean				_enable				= true;
	@ColorInt
	private int					_color				= Color.rgb(50, 50, 50);
	private int					_height				= 44;
	private boolean				_translucent		= true;
	private String				_backgroundImageFilePath;
	/**
	 * The list is kept by reference; getItems returns it directly, so callers can change the bar's
	 * items.
	 */
	private List<MenuBarItemDescription>	_items				= new ArrayList<MenuBarItemDescription>();

	/**
	 * Return a menubar with the default items for the given document.
	 * For example, a pdf gets a page label between flexible spaces whereas a mag gets the browser item.
	 *
	 * @param context the initial context.
	 * @param document the document to show.
	 * @return a menubar with the basics items.
	 */
	public static MenuBarDescription getDefaultMenubar(Context context, AVEDocument document)
	{
		return getDefaultMenubar(context, document, null);
	}

	/**
	 * The order of addItem calls sets the item order: close, summary, spacing or page label,
	 * bookmark, note, show bookmarks and notes, screenshot, then the optional items. The readers
	 * list may be null, as the two-argument overload passes null to hasReflowNextGen.
	 */
	public static MenuBarDescription getDefaultMenubar(Context context, AVEDocument document, List<Reader> readers)
	{
		MenuBarDescription result = new MenuBarDescription();

		MenuBarItemDescription mbiClose;
		MenuBarItemDescription mbiLabel;
		// The page label and flexible space get no title; their default title comes from
		// getDefaultTitle, which gives an empty string for the page label.
		MenuBarItemDescription mbiFlexibleSpace;

		mbiClose = new MenuBarItemDescription();
		mbiClose.setType(MenuBarItemDescription.TYPE_CLOSE);
		mbiClose.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_close));
		result.addItem(mbiClose);

		MenuBarItemDescription mbiThumb = new MenuBarItemDescription();
		mbiThumb.setType(MenuBarItemDescription.TYPE_SUMMARY);
		mbiThumb.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_summary));
		result.addItem(mbiThumb);

		mbiLabel = new MenuBarItemDescription();
		mbiLabel.setType(MenuBarItemDescription.TYPE_PAGE_LABEL);

		mbiFlexibleSpace = new MenuBarItemDescription();
		mbiFlexibleSpace.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);

		// A PDF gets the page label centred between two flexible spaces, and other documents get a
		// single space. The same flexible space instance is added twice, so a change to it affects
		// both positions.
		if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
		{
			result.addItem(mbiFlexibleSpace);
			result.addItem(mbiLabel);
			result.addItem(mbiFlexibleSpace);
		}
		else
		{
			result.addItem(mbiFlexibleSpace);
		}

		MenuBarItemDescription mbiBookmark = new MenuBarItemDescription();
		mbiBookmark.setType(MenuBarItemDescription.TYPE_BOOKMARK);
		mbiBookmark.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_addbookmark));
		result.addItem(mbiBookmark);

		MenuBarItemDescription mbiNote = new MenuBarItemDescription();
		mbiNote.setType(MenuBarItemDescription.TYPE_NOTE);
		mbiNote.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_addnote));
		result.addItem(mbiNote);

		// Show bookmarks & notes Item
		MenuBarItemDescription mbiShowBAndN = new MenuBarItemDescription();
		mbiShowBAndN.setType(MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES);
		mbiShowBAndN.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_showbookmarks));
		result.addItem(mbiShowBAndN);

		MenuBarItemDescription mbiScreenshot = new MenuBarItemDescription();
		mbiScreenshot.setType(MenuBarItemDescription.TYPE_SCREENSHOT);
		mbiScreenshot.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_screenshot));
		result.addItem(mbiScreenshot);

		if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
		{
			MenuBarItemDescription mbiBrowser = new MenuBarItemDescription();
			mbiBrowser.setType(MenuBarItemDescription.TYPE_BROWSER);
			mbiBrowser.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_browser));
			result.addItem(mbiBrowser);
		}

		// The TOC item is added only when a PDF table of contents exists and has at least one
		// child, so an empty outline shows no button.
		if (document.getTocPdfContent() != null && !document.getTocPdfContent().getChildren().isEmpty())
		{
			MenuBarItemDescription mbiTocPdf = new MenuBarItemDescription();
			mbiTocPdf.setType(MenuBarItemDescription.TYPE_TOC);
			mbiTocPdf.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_show_toc));
			result.addItem(mbiTocPdf);
		}

		if (document.canSearch())
		{
			// Search Item
			MenuBarItemDescription mbiZoom = new MenuBarItemDescription();
			mbiZoom.setType(MenuBarItemDescription.TYPE_SEARCH);
			mbiZoom.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_search));
			result.addItem(mbiZoom);
		}

		// Settings and help are added only for PDF documents and have no title set.
		if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
		{
			MenuBarItemDescription mbiSettings = new MenuBarItemDescription();
			mbiSettings.setType(MenuBarItemDescription.TYPE_SETTINGS);
			result.addItem(mbiSettings);

			MenuBarItemDescription mbiHelp = new MenuBarItemDescription();
			mbiHelp.setType(MenuBarItemDescription.TYPE_HELP);
			result.addItem(mbiHelp);
		}

		if (ReaderNextgenUtil.hasReflowNextGen(readers))
		{
			MenuBarItemDescription mbiReflowNextgen = new MenuBarItemDescription();
			mbiReflowNextgen.setType(MenuBarItemDescription.TYPE_REFLOW_NEXTGEN);
			result.addItem(mbiReflowNextgen);
		}

		return result;
	}

	/**
	 * Color of background.
	 * 
	 * @return Color of background.
	 */
	public int getColor()
	{
		return _color;
	}

	/**
	 * Set the color of the background.
	 * 
	 * @param color
	 *            is the color of the background in hex format.
	 */
	public void setColor(@ColorInt int color)
	{
		_color = color;
	}

	/**
	 * Height of the Menu bar.
	 * 
	 * @return Height of the Menu bar.
	 */
	public int getHeight()
	{
		return _height;
	}

	/**
	 * Height of the Menu bar.
	 * 
	 * @param height
	 *            for this Menu bar.
	 */
	public void setHeight(int height)
	{
		_height = height;
		// This also overwrites the static sMenuBarHeight, which other menu bars share.
		sMenuBarHeight = height;
	}

	/**
	 * Is the background of Menu bar translucent ?
	 * 
	 * @return True if the background of Menu bar is translucent. False otherwise
	 */
	public boolean isTranslucent()
	{
		return _translucent;
	}

	/**
	 * Set the translucent of background of the Menu bar.
	 * 
	 * @param translucent
	 */
	public void setTranslucent(boolean translucent)
	{
		_translucent = translucent;
	}

	/**
	 * Type of the menu bar. Values coming from {@link #BAR_TYPE_STANDARD}, {@link #BAR_TYPE_APPLE} and {@link #BAR_TYPE_NONE}
	 * 
	 * @return Type of the menu bar.
	 */
	public int getBarType()
	{
		return _barType;
	}

	/**
	 * Set the type of the menu bar.
	 * 
	 * @param barType
	 *            Values coming from {@link #BAR_TYPE_STANDARD}, {@link #BAR_TYPE_APPLE} and {@link #BAR_TYPE_NONE}
	 */
	public void setBarType(int barType)
	{
		this._barType = barType;
	}

	/**
	 * Background image if the bar is a standard bar or generate by a apple bar.
	 * This file is located in the bundle of the application.
	 * 
	 * @return The file path of the background image if the bar is a standard bar or generate by a apple bar. Can be <code>null</code>
	 */
	public String getBackgroundImageFilePath()
	{
		return _backgroundImageFilePath;
	}

	/**
	 * Set the file path of the background image if the bar is a standard bar or generate by a apple bar.
	 * The file path must be relative to the bundle of the application.
	 * 
	 * @param backgroundImageFilePath
	 */
	public void setBackgroundImageFilePath(String backgroundImageFilePath)
	{
		this._backgroundImageFilePath = backgroundImageFilePath;
	}

	/**
	 * Returns the list of items in the menubar.
	 * 
	 * @return list of items of the menubar.
	 */
	public List<MenuBarItemDescription> getItems()
	{
		return _items;
	}

	/**
	 * This replaces the list by reference, so later addItem calls change the caller's list. A null
	 * argument makes later addItem and containsItem calls throw.
	 */
	public void setItems(ArrayList<MenuBarItemDescription> items)
	{
		_items = items;
	}

	public void addItem(MenuBarItemDescription menuBarItem)
	{
		_items.add(menuBarItem);
	}

	/**
	 * This does the same lookup as hasItemType but does not exclude TYPE_ACTION, so the two can
	 * disagree for action items.
	 */
	public boolean containsItem(int menuBarItemType)
	{
		boolean contains = false;

		int index = 0;
		while (index < _items.size() && !contains)
		{
			if (menuBarItemType == _items.get(index).getType())
			{
				contains = true;
			}

			index++;
		}

		return contains;
	}

	public int getPosition()
	{
		return _position;
	}

	/**
	 * Position of the menu bar in the window. Can be {@link MenuBarDescription#POSITION_TOP} or {@link MenuBarDescription#POSITION_BOTTOM}.
	 * 
	 * @param position
	 */
	public void setPosition(int position)
	{
		_position = position;
	}

	public boolean isAlwaysVisible()
	{
		return _alwaysVisible;
	}

	public void setAlwaysVisible(boolean alwaysVisible)
	{
		_alwaysVisible = alwaysVisible;
	}

	public boolean isEnable()
	{
		return _enable;
	}

	public void setEnable(boolean enable)
	{
		_enable = enable;
	}

	/**
	 * Same alpha rule as BrowseBarDescription: translucent gives alpha 0x90, otherwise 0xFF, and
	 * the RGB comes from the color.
	 */
	public int getBackgroundColor()
	{
		if (isTranslucent())
		{
			return 0x90000000 | (getColor() & 0x00FFFFFF);
		}

		return 0xFF000000 | (getColor() & 0x00FFFFFF);
	}

	/**
	 * Check if there is an item of a certain type.
	 *
	 * @param type the item type to check.
	 * @return true if this menubar contains an item of the requested type. False otherwise.
	 */
	public boolean hasItemType(int type)
	{
		// Action items never count. Several of them can exist with different actions, so their
		// type does not identify one item.
		if (type == MenuBarItemDescription.TYPE_ACTION)
		{
			return false;
		}

		for (MenuBarItemDescription item : _items)
		{
			if (item.getType() == type)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieve a menu item from its type.
	 *
	 * @param menuBarItemType of the item we want to get.
	 * @return the item that matches the given type. Null if none is found.
	 */
	public MenuBarItemDescription getItem(int menuBarItemType)
	{
		// When several items share a type, the first in list order is returned.
		for (MenuBarItemDescription item : _items)
		{
			if (item.getType() == menuBarItemType)
			{
				return item;
			}
		}

		return null;
	}
}
