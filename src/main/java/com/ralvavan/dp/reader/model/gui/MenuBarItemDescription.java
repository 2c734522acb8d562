package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Describes one menu bar item. The type selects its default title and icons, and the optional
 * fields override them.
 */
public class MenuBarItemDescription
{
	public static final int	TYPE_FLEXIBLE_SPACE	= 0;
	public static final int	TYPE_CLOSE			= 1;
	public static final int	TYPE_SETTINGS		= 2;
	public static final int	TYPE_HELP			= 3;
	public static final int	TYPE_BROWSER		= 4;
	public static final int	TYPE_ABIG			= 5;
	public static final int	TYPE_ASMALL			= 6;
	public static final int	TYPE_SUMMARY		= 7;
	public static final int	TYPE_LABEL			= 8;
	public static final int	TYPE_PAGE_LABEL		= 9;
	public static final int	TYPE_ACTION			= 10;
	public static final int	TYPE_BOOKMARK		= 11;
	public static final int	TYPE_NOTE			= 12;
	public static final int	TYPE_SHOW_BOOKMARKS_NOTES		= 13;
	public static final int	TYPE_SHOW_ALL_PAGES	= 14;
	/**
	 * The type values are not contiguous (15, 17, 18 and others are unused), and TYPE_SHARE (29)
	 * is declared after TYPE_REFLOW_NEXTGEN (30). New values must not collide with the existing
	 * ones.
	 */
	public static final int	TYPE_SEARCH			= 16;
	public static final int TYPE_GALLERY        = 19;
	public static final int TYPE_TOC	= 20;

	public static final int TYPE_ZOOM_OUT_TEXT	= 22;
	public static final int TYPE_ZOOM_IN_TEXT	= 23;
	
	public static final int TYPE_SCREENSHOT = 24;
	public static final int TYPE_REFLOW_NEXTGEN = 30;

	public static final int TYPE_SHARE = 29;

	/**
	 * Special item, previous page with LEFT arrow
	 */
	public static final int SPECIAL_TYPE_GOTO_PREVIOUS_PAGE = -1;
	/**
	 * Special item, next page with RIGHT arrow
	 */
	public static final int SPECIAL_TYPE_GOTO_NEXT_PAGE = -2;
	/**
	 * Special item, special contract used to have GalleryFragment and/or MatriceViewFragment to be inflated inside the bottom menubar
	 */
	public static final int SPECIAL_TYPE_MATRICE_VIEW = -10;

    /**
     * Special item, annotation button.
     * Designed to host the annotation menu item.
     */
    public static final int SPECIAL_TYPE_ANNOTATION = -1338;

	/**
	 * Special item, debug button.
	 * Designed to host the debug menu item.
	 */
	public static final int SPECIAL_TYPE_DEBUG = -1337;

	/** Type of the item.   
	 * 
	 * @see #TYPE_FLEXIBLE_SPACE
	 * @see #TYPE_CLOSE
	 * @see #TYPE_SETTINGS
	 * @see #TYPE_HELP	
	 * @see #TYPE_ABIG	
	 * @see #TYPE_ASMALL
	 * @see #TYPE_SUMMARY
	 */
	private int								_type				= TYPE_FLEXIBLE_SPACE;
	/**
	 * Image defined for the item.
	 */
	private String							_imageFilePath;
	/**
	 * Image defined for the item when it is selected.
	 */
	private String							_selectedImageFilePath;
	/**
	 * Background of the item in case of the item is a button which is pressed.
	 */
	private String							_backgroundFilePath;
	/**
	 * Title of the item.
	 */
	private String							_title;
	/**
	 * Color hexadecimal value of the title item.
	 */
	private int								_textColor			= Color.LTGRAY;
	/**
	 * Collection of actions associated to the item
	 */
	private Collection<AveActionDescription>	_aveActions;
	/**
	 * SpreadScreenViewDescription associated to the item.
	 */
	private SpreadScreenViewDescription				_spreadScreenViewDescription = null;

	/**
	 * ResourceId which can be given externally
	 */
	private @DrawableRes
	int _materialResId = -1;

	public MenuBarItemDescription()
	{
		// The actions collection is created here, so getAveActions never returns null on a new
		// item.
		_aveActions = new ArrayList<AveActionDescription>(1);
	}

	/**
	 * Returns the type of the item. Can be:
	 * <ul>
	 * <li>{@link #TYPE_FLEXIBLE_SPACE}</li>
	 * <li>{@link #TYPE_CLOSE}</li>
	 * <li>{@link #TYPE_SETTINGS}</li>
	 * <li>{@link #TYPE_HELP}</li>
	 * <li>{@link #TYPE_BROWSER}</li>
	 * <li>{@link #TYPE_ABIG}</li>
	 * <li>{@link #TYPE_ASMALL}</li>
	 * <li>{@link #TYPE_SUMMARY}</li>
	 * </ul>
	 * 
	 * @return type of the item as an int.
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * Set the type of the item. Should be:
	 * <ul>
	 * <li>{@link #TYPE_FLEXIBLE_SPACE}</li>
	 * <li>{@link #TYPE_CLOSE}</li>
	 * <li>{@link #TYPE_SETTINGS}</li>
	 * <li>{@link #TYPE_HELP}</li>
	 * <li>{@link #TYPE_BROWSER}</li>
	 * <li>{@link #TYPE_ABIG}</li>
	 * <li>{@link #TYPE_ASMALL}</li>
	 * <li>{@link #TYPE_SUMMARY}</li>
	 * </ul>
	 * 
	 * @param type
	 *            of the item as an int.
	 */
	public void setType(int type)
	{
		this._type = type;
	}

	/**
	 * Return the path of the image of the item positioned in the bundle of the
	 * application.
	 * 
	 * @return the path of the image positioned in the bundle of the
	 *         application. Could be <code>null</code>
	 */
	public String getImageFilePath()
	{
		return _imageFilePath;
	}

	/**
	 * Set the image's path of the item. This path have to be relative to the
	 * bundle of the application.
	 * 
	 * @param imagePath
	 *            relative to the application bundle.
	 */
	public void setImageFilePath(String imagePath)
	{
		this._imageFilePath = imagePath;
	}

	/**
	 * Return the path of the image of the item positioned in the bundle of the
	 * application when the itemt is selected.
	 * 
	 * @return the path of the image of the item positioned in the bundle of the
	 *         application when the itemt is selected. Could be
	 *         <code>null</code>
	 */
	public String getSelectImageFilePath()
	{
		return _selectedImageFilePath;
	}

	/**
	 * Set the image's path of the item when the item is selected. This path
	 * have to be relative to the bundle of the application.
	 * 
	 * @param selectImagePath
	 *            relative to the application bundle.
	 */
	public void setSelectImageFilePath(String selectImagePath)
	{
		this._selectedImageFilePath = selectImagePath;
	}

	/**
	 * Return the title of the item.
	 * 
	 * @return Title of the item.
	 */
	public String getTitle()
	{
		return _title;
	}

	/**
	 * Set the title of the item.
	 * 
	 * @param title
	 *            of the item.
	 */
	public void setTitle(String title)
	{
		this._title = title;
	}

	/**
	 * Get the title of this item. If it's not defined, then return the default title string from resources
	 * @param context: context to get strings from
	 * @return the title of this item. If it's not defined, then return the default title string from resources
	 */
	public String getTitleOrDefault(Context context)
	{
		// A null or empty title both fall back to the default title for the type.
		return TextUtils.isEmpty(_title) ? getDefaultTitle(context) : _title;
	}

	/**
	 * Return the hexadecimal color of the text of the item.
	 * 
	 * @return color value of the text of the item in a hexadecimal format.
	 */
	public int getTextColor()
	{
		return _textColor;
	}

	/**
	 * Set the color value of the text. The parameter must be in a hexadecimal
	 * format.
	 * 
	 * @param textColor
	 *            color value of the text of the item in a hexadecimal format.
	 */
	public void setTextColor(int textColor)
	{
		this._textColor = textColor;
	}

	/**
	 * Return the path of the background of the item positioned in the bundle of
	 * the application. This background is present is the item is a button and
	 * the user press this button.
	 * 
	 * @return the path of the background positioned in the bundle of the
	 *         application. Could be <code>null</code>
	 */
	public String getBackgroundFilePath()
	{
		return _backgroundFilePath;
	}

	/**
	 * Set the background's path of the item. This path have to be relative to
	 * the bundle of the application.
	 * 
	 * @param backgroundFilePath
	 *            relative to the application bundle.
	 */
	public void setBackgroundFilePath(String backgroundFilePath)
	{
		this._backgroundFilePath = backgroundFilePath;
	}

	public SpreadScreenViewDescription getSpreadScreenViewDescription()
	{
		return _spreadScreenViewDescription;
	}

	public void setSpreadScreenViewDescription(SpreadScreenViewDescription SpreadScreenViewDescription)
	{
		_spreadScreenViewDescription = SpreadScreenViewDescription;
	}

	/**
	 * Passing null throws, because addAll needs a collection.
	 */
	public void addAveActions(Collection<AveActionDescription> aveActions)
	{
		_aveActions.addAll(aveActions);
	}

	public void addAveAction(AveActionDescription aveAction)
	{
		_aveActions.add(aveAction);
	}

	public Collection<AveActionDescription> getAveActions()
	{
		return _aveActions;
	}

	/**
	 * Return the default title corresponding to an item type.
	 * 
	 * @param context: context to get string from if needed
	 * @return the default title corresponding to the item.
	 */
	public String getDefaultTitle(Context context)
	{
		String title;

		// The page label maps to an empty title, and action and debug items get fixed English text
		// rather than a resource. Any other unlisted type is logged and gets an empty title.
		switch (_type)
		{
			case TYPE_SUMMARY:
				title = context.getString(R.string.afdpreadermodel_menubar_item_summary);
				break;
			case TYPE_ABIG:
				title = context.getString(R.string.afdpreadermodel_menubar_item_abig);
				break;
			case TYPE_ASMALL:
				title = context.getString(R.string.afdpreadermodel_menubar_item_asmall);
				break;
			case TYPE_HELP:
				title = context.getString(R.string.afdpreadermodel_menubar_item_help);
				break;
			case TYPE_BROWSER:
				title = context.getString(R.string.afdpreadermodel_menubar_item_browser);
				break;
			case TYPE_SETTINGS:
				title = context.getString(R.string.afdpreadermodel_menubar_item_settings);
				break;
			case TYPE_CLOSE:
				title = context.getString(R.string.afdpreadermodel_menubar_item_close);
				break;
			case TYPE_BOOKMARK:
				title = context.getString(R.string.afdpreadermodel_menubar_item_addbookmark);
				break;
			case TYPE_NOTE:
				title = context.getString(R.string.afdpreadermodel_menubar_item_addnote);
				break;
			case TYPE_SHOW_BOOKMARKS_NOTES:
				title = context.getString(R.string.afdpreadermodel_menubar_item_showbookmarks);
				break;
			case TYPE_SHARE:
				title = context.getString(R.string.afdpreadermodel_menubar_item_share);
				break;
			case TYPE_TOC:
				title = context.getString(R.string.afdpreadermodel_menubar_item_show_toc);
				break;
			case TYPE_SEARCH:
				title = context.getString(R.string.afdpreadermodel_menubar_item_search);
				break;
			case TYPE_PAGE_LABEL:
				title = "";
				break;
			case TYPE_ACTION:
				title = "Action";
				break;
			case TYPE_SCREENSHOT:
				title = context.getString(R.string.afdpreadermodel_menubar_item_screenshot);
				break;
			case SPECIAL_TYPE_DEBUG:
				title = "Debug";
				break;
			case SPECIAL_TYPE_ANNOTATION:
				title = context.getString(R.string.afdpreadermodel_menubar_item_annotations);
				break;
			case TYPE_REFLOW_NEXTGEN:
				title = context.getString(R.string.afdpreadermodel_menubar_item_reflow_nextgen);
				break;
			case TYPE_ZOOM_OUT_TEXT:
				title = context.getString(R.string.afdpreadermodel_menubar_item_zoom_out_text);
				break;
			case TYPE_ZOOM_IN_TEXT:
				title = context.getString(R.string.afdpreadermodel_menubar_item_zoom_in_text);
				break;
			case TYPE_GALLERY:
				title = context.getString(R.string.afdpreadermodel_menubar_item_gallery);
				break;
			default:
				Log.d("MenuBarItemDescription", "Requesting a default title for an unknown item type: " + _type);
				title = "";
				break;
		}

		return title;
	}

	/**
	 * Return the default image resource id corresponding to an item type.
	 * 
	 * @return the default resource id image corresponding to the item, or -1 if the type has none.
	 */
	public int getDefautImageResourceId()
	{
		int resourceId;

		switch (_type)
		{
			case TYPE_HELP:
				resourceId = R.drawable.afdpreadermodel_button_help;
				break;
			case TYPE_SETTINGS:
				resourceId = R.drawable.afdpreadermodel_button_settings;
				break;
			case TYPE_SEARCH:
			// The annotation item reuses the search drawable.
			case SPECIAL_TYPE_ANNOTATION:
				resourceId = R.drawable.afdpreadermodel_button_search;
				break;
			case TYPE_CLOSE:
				resourceId = R.drawable.afdpreadermodel_button_close;
				break;
			case TYPE_REFLOW_NEXTGEN:
				resourceId = R.drawable.ic_list_white_24dp;
				break;
			case TYPE_SHARE:
				resourceId = R.drawable.ic_share_white_24dp;
				break;
			default:
				// -1 marks "no default image"; callers must check for it before using the id as a
				// resource.
				resourceId = -1;
				break;
		}

		return resourceId;
	}

	@DrawableRes
	public int getMaterialResID()
	{
		// A custom id set through setMaterialResId takes priority over the per-type icon. Setting
		// -1 restores the per-type icon.
		if (_materialResId != -1)
		{
			return _materialResId;
		}

		int resourceId;

		switch (_type)
		{

			case TYPE_REFLOW_NEXTGEN:
			case TYPE_TOC:
				resourceId = R.drawable.ic_list_white_24dp;
				break;
			case TYPE_SHARE:
				resourceId = R.drawable.ic_share_white_24dp;
				break;
			case TYPE_BOOKMARK:
				resourceId = R.drawable.ic_bookmark_white_24dp;
				break;
			case TYPE_NOTE:
				resourceId = R.drawable.ic_insert_comment_white_24dp;
				break;
			case TYPE_SHOW_BOOKMARKS_NOTES:
				resourceId = R.drawable.ic_book_white_24dp;
				break;
			case TYPE_SHOW_ALL_PAGES:
				resourceId = R.drawable.ic_view_module_white_24dp;
				break;
			case TYPE_SUMMARY:
				resourceId = R.drawable.ic_fast_rewind_white_24dp;
				break;
			case TYPE_HELP:
				resourceId = R.drawable.ic_help_outline_white_24dp;
				break;
			case TYPE_BROWSER:
				resourceId = R.drawable.ic_view_module_white_24dp;
				break;
			case TYPE_SETTINGS:
				resourceId = R.drawable.ic_settings_white_24dp;
				break;
			case TYPE_SCREENSHOT:
				resourceId = R.drawable.ic_crop_white_24dp;
				break;
			case TYPE_ZOOM_IN_TEXT:
				resourceId = R.drawable.ic_zoom_in_white_24dp;
				break;
			case TYPE_ZOOM_OUT_TEXT:
				resourceId = R.drawable.ic_zoom_out_white_24dp;
				break;
			case TYPE_SEARCH:
				resourceId = R.drawable.ic_search_white_24dp;
				break;
			case TYPE_GALLERY:
				resourceId = R.drawable.ic_crop_original_white_24dp;
				break;
			case TYPE_ASMALL:
				resourceId = R.drawable.ic_zoom_out_white_24dp;
				break;
			case TYPE_ABIG:
				resourceId =  R.drawable.ic_zoom_in_white_24dp;
				break;
			default:
				// -1 means no icon. getShowAsActionPolicy relies on this value to choose NEVER.
				resourceId = -1;
				break;
		}

		return resourceId;
	}

	/**
	 * Set the ResourceID to use instead to default value. Sets to -1 to use default values.
	 * @param materialResId the ResourceID to use as an icon.
	 */
	public void setMaterialResId(@DrawableRes int materialResId)
	{
		_materialResId = materialResId;
	}

	/**
	 * An order below 100 always shows as an action. Otherwise the item shows if there is room when
	 * it has an icon, and never when it has none. Since getOrder here returns 0, the result here
	 * is always SHOW_AS_ACTION_ALWAYS.
	 */
	public int getShowAsActionPolicy()
	{
		int actionVisibility;
		if (getOrder() < 100)
		{
			actionVisibility = MenuItem.SHOW_AS_ACTION_ALWAYS;
		}
		else if (getMaterialResID() != -1)
		{
			actionVisibility = MenuItem.SHOW_AS_ACTION_IF_ROOM;
		}
		else
		{
			actionVisibility = MenuItem.SHOW_AS_ACTION_NEVER;
		}
		return actionVisibility;
	}

	/**
	 * Get a Menu item group id
	 *
	 * @see android.view.Menu#add(int, int, int, int)
	 */
	public int getGroupID()
	{
		// Every item goes into group 0.
		return 0;
	}

	/**
	 * Get a Menu item order identifier
	 *
	 * @see android.view.Menu#add(int, int, int, int)
	 */
	public int getOrder()
	{
		// Returns 0 for every item.
		return 0;
	}
}
