/*
 * Holds display settings shared by the pager and every cell: visibility flags, colors and two
 * drawables. The constructor loads the default drawables from resources and sets every color to
 * black and every flag off. IssuePagerView then overrides these from XML and passes this one
 * instance by reference through the adapter to each cell.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.ralvavan.kiosk.R;

public class IssuePagerViewAttributesSet
{

	private boolean _isNameVisible;
	private boolean _isTitleVisible;
	/**
	 * IssueCellView reads this in buildUI and again on each updateModel, so a change applies at
	 * the next model update.
	 */
	private boolean _isDateVisible;

	private int _nameColor;
	/**
	 * Read by IssueCellView only in buildUI, so a later change reaches only cells created
	 * afterwards.
	 */
	private int _dateColor;
	private int _titleColor;

	/**
	 * Read when IssuePagerView builds its UI, where it is given to the page indicator.
	 */
	private Drawable _pagerIndicatorDrawable;

	/**
	 * Each IssueCellView sets this on its cover view once, when it builds its UI.
	 */
	private Drawable _defaultCoverDrawable;

	public IssuePagerViewAttributesSet(Context context)
	{
		_pagerIndicatorDrawable = context.getResources().getDrawable(R.drawable.issue_pager_indicator);
		_defaultCoverDrawable = context.getResources().getDrawable(R.drawable.issue_pager_default_cover);

		_nameColor = Color.BLACK;
		_dateColor = Color.BLACK;
		_titleColor = Color.BLACK;

		_isDateVisible = false;
		_isNameVisible = false;
		_isTitleVisible = false;
	}

	public int getNameColor()
	{
		return _nameColor;
	}

	public void setNameColor(int nameColor)
	{
		this._nameColor = nameColor;
	}

	public int getDateColor()
	{
		return _dateColor;
	}

	public void setDateColor(int dateColor)
	{
		this._dateColor = dateColor;
	}

	public int getTitleColor()
	{
		return _titleColor;
	}

	public void setTitleColor(int titleColor)
	{
		this._titleColor = titleColor;
	}

	public boolean isNameVisible()
	{
		return _isNameVisible;
	}

	public void setIsTitleVisible(boolean isTitleVisible)
	{
		this._isTitleVisible = isTitleVisible;
	}

	public boolean isDateVisible()
	{
		return _isDateVisible;
	}

	public void setIsDateVisible(boolean isDateVisible)
	{
		this._isDateVisible = isDateVisible;
	}

	public boolean isTitleVisible()
	{
		return _isTitleVisible;
	}

	public void setIsNameVisible(boolean isNameVisible)
	{
		this._isNameVisible = isNameVisible;
	}

	public Drawable getPagerIndicatorDrawable()
	{
		return _pagerIndicatorDrawable;
	}

	public void setPagerIndicatorDrawable(Drawable _pagerIndicatorDrawable)
	{
		this._pagerIndicatorDrawable = _pagerIndicatorDrawable;
	}

	public Drawable getDefaultCoverDrawable()
	{
		return _defaultCoverDrawable;
	}

	public void setDefaultCoverDrawable(Drawable _defaultCoverDrawable)
	{
		this._defaultCoverDrawable = _defaultCoverDrawable;
	}

}
